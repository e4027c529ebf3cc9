/*
 * Pairs one room id with the list of user ids tied to it.
 */
package core

data class InvitationResult(
    val roomId: Long,
    val userIds: List<Long>
)
