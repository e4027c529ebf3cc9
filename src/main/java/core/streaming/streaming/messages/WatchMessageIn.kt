/*
 * Incoming watch reply carrying the SDP answer, plus an optional offer that defaults to null.
 */
package core.streaming.streaming.messages

internal data class WatchMessageIn(
        val type: String = "watch",
        val sdpAnswer: String,
        val connectionId: String?,
        val sdpOffer: String? = null
) : StreamingMessageIn() {
    override fun toString(): String {
        // Prints only the connection id, not the SDP data.
        return super.toString() + "\n" + connectionId
    }
}
