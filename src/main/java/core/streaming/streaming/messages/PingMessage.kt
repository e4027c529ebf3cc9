package core.streaming.streaming.messages

/**
 * Type is the only field, so default-built instances always compare equal.
 */
data class PingMessage(
    /**
     * type: message type
     */
    val type: String = "ping"
) : StreamingMessageOut()
