/*
 * Incoming command to clear the room chat, carrying only its type tag.
 */
package core.streaming.streaming.messages

data class ClearRoomChatMessage(
        val type: String = "clearChat"
) : StreamingMessageIn() {
    override fun toString(): String {
        return super.toString()
    }
}
