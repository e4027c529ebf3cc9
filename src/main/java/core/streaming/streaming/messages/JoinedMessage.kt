/*
 * Inbound confirmation tagged "joined" that carries the room id; toString appends that id.
 */
package core.streaming.streaming.messages

data class JoinedMessage internal constructor(
    val type: String = "joined",
    val roomId: Long
) : StreamingMessageIn() {
    override fun toString(): String = super.toString() + "\n" + this.roomId
}
