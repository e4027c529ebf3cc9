/*
 * Models a call's lifecycle as a closed set of states, each carrying only the data its stage
 * needs, so callers can match on it exhaustively with a when expression.
 */
package call

import signaling.SignalingMessageIn
import signaling.UserID

sealed class CallState {
  /**
   * A single shared instance, since the offline state carries no data.
   */
  object Offline : CallState()

  data class Prepearing(
    val message: SignalingMessageIn.Offer
  ) : CallState()

  data class Ringing(
    val message: SignalingMessageIn.Offer
  ) : CallState()

  data class Answering(
    val message: SignalingMessageIn.Offer
  ) : CallState()

  data class Dialing(
    val callee: UserID
  ) : CallState()

  data class Reconnecting(
    val callee: UserID,
    val timeStamp: Long
  ) : CallState()

  data class Disconnected(
    val counter: UserID,
    val cause: String,
    val callTimeStamp: Long
  ) : CallState()

  data class Connected(
    val counter: UserID,
    val callTimeStamp: Long,
    val availableCredits: Long
  ) : CallState()
}
