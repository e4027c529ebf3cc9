/*
 * Outgoing notification payload with one enabled flag; Moshi generates its JSON adapter.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationOutData(
    val enabled: Boolean
)
