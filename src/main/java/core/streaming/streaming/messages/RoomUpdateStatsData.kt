/*
 * Moshi-parsed pair of stats totals, one all-time and one per session.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomUpdateStatsData(
    val allTime: RoomUpdateStatsItem,
    val session: RoomUpdateStatsItem,
)
