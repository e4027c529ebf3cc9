package core.streaming.streaming.messages

/**
 * Names the kinds of room invitation; STREAM is the only one.
 */
enum class RoomInvitationType {
  STREAM
}
