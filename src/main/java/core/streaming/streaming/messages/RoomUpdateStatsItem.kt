/*
 * Moshi-parsed required counts of tips, entry fees and challenges.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomUpdateStatsItem(
    val tips:Long,
    val entryFees:Long,
    val challenges:Long,
)
