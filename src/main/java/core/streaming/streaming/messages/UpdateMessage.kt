/*
 * Incoming "update" message carrying room and stats data.
 */
package core.streaming.streaming.messages

internal data class UpdateMessage(
        val type: String = "update",
        val room: RoomUpdateData?,
        val stats: RoomUpdateStatsData?,
) : StreamingMessageIn() {
    override fun toString(): String {
        // Either part may be null, which prints as "null".
        return super.toString() + "\n" + room + "\n" + stats
    }
}
