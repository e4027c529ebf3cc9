/*
 * Outbound watch request sending an SDP offer for a room.
 */
package core.streaming.streaming.messages

internal data class WatchMessage(
        val type: String = "watch",
        val sdpOffer: String,
        val room: Long,
        val connectionId: String?,
) : StreamingMessageOut() {
    override fun toString(): String {
        // Logs the connection id and room but leaves out the offer.
        return super.toString() + "\n" + connectionId + "\n" + room
    }
}
