package core.streaming.streaming.messages

/**
 * Lists the lifecycle states of a room credit battle, with no timed-out state.
 */
enum class RoomCreditBattleStatus {
  PENDING, ACTIVE, ENDED, CANCELED
}
