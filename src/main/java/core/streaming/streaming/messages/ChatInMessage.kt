/*
 * Received chat line with its sender; toString puts the text on a new line after the parent
 * string.
 */
package core.streaming.streaming.messages

data class ChatInMessage(
        val type: String = "message",
        val message: String,
        val sender: User
) : StreamingMessageIn() {
    override fun toString(): String {
        return "${super.toString()}\n$message"
    }
}
