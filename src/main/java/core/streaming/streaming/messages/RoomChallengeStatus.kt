/*
 * Lists the lifecycle states of a room challenge, stored by name.
 */
package core.streaming.streaming.messages

enum class RoomChallengeStatus {
  PENDING, ACTIVE, ENDED, CANCELED, TIMED_OUT
}
