package core.streaming.streaming.messages

/**
 * Lists the states an invitation moves through: pending, then accepted, rejected or expired.
 */
enum class RoomInvitationStatus {
  PENDING, ACCEPTED, REJECTED, EXPIRED
}
