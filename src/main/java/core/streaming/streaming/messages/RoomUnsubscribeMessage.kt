package core.streaming.streaming.messages

/**
 * Outgoing message that unsubscribes from a room; toString uses StreamingMessageOut's version.
 */
data class RoomUnsubscribeMessage(
  val type: String = "roomUnsubscribe",
  val room: Long
) : StreamingMessageOut() {
  override fun toString(): String = super.toString()
}
