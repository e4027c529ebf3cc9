package core.streaming.streaming.messages

/**
 * Outgoing pause; reason is required here, unlike the incoming PauseInMessage.
 */
data class PauseMessage(
    /**
     * type: message type
     */
    val type: String = "pause",
    /**
     * reason: reason code on why conection is being paused
     */
    val reason: String
) : StreamingMessageOut() {
    override fun toString(): String {
        return super.toString() + "\n"
    }
}
