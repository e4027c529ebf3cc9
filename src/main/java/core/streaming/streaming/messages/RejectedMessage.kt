/*
 * Incoming rejection message; it carries only its fixed type and no other data.
 */
package core.streaming.streaming.messages

data class RejectedMessage(
    /**
     * type: message type
     */
    val type: String = "rejected"
) : StreamingMessageIn() {

    override fun toString(): String {
        return super.toString()
    }
}
