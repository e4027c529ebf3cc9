/*
 * Inbound message tagged "muteRequest", the same tag the outbound mute message uses.
 */
package core.streaming.streaming.messages

data class MuteRequestMessage(val type: String = "muteRequest") : StreamingMessageIn(){
    override fun toString(): String = super.toString()
}
