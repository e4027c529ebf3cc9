/*
 * Outgoing chat text; toString puts the text on a line after the parent string.
 */
package core.streaming.streaming.messages

data class ChatMessage(
        val type: String = "message",
        val message: String
) : StreamingMessageOut() {
    override fun toString(): String {
        return "${super.toString()}\n$message"
    }
}
