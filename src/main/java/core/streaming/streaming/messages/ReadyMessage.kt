package core.streaming.streaming.messages

/**
 * Incoming ready; user is required while connectionId may be null.
 */
data class ReadyMessage(
    /**
     * type: message type
     */
    val type: String = "ready",

    /**
     * connectionId: optional connection id
     */
    val connectionId: String?,

    val user: User
) : StreamingMessageIn() {
    override fun toString(): String {
        return super.toString() + "\n$connectionId"
    }
}
