/*
 * Notification payload read with Moshi; every field is nullable, so keys missing from the JSON
 * decode as null.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationData constructor(
    val amount: Long?,
    val enabled: Boolean?,
    val user: User?,
    val receiver: User?,
    val connectionId: String?,
    val challenge: RoomChallenge?

)
