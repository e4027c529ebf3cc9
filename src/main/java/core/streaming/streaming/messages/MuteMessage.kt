/*
 * Outbound mute request aimed at the connection with the given id.
 */
package core.streaming.streaming.messages

data class MuteMessage internal constructor(
        val type: String = "muteRequest",
        val connectionId: String) : StreamingMessageOut(){
    override fun toString(): String = super.toString() + "\n"
}
