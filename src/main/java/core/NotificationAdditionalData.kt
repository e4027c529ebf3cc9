/*
 * Holds optional notification extras such as room, viewers, amount, text, link and challenge
 * details; every field is nullable, so readers must null-check.
 */
package core

data class NotificationAdditionalData(
    val roomName: String?,
    val roomId: Long?,
    val viewers: Long?,
    val amount: Long?,
    val clapCount: String?,
    val text: String?,
    val title: String?,
    val url: String?,
    val challengeId: Long?,
    val challengeCost: Long?,
    val challengeName: String?
)
