/*
 * Closed set of call events, each a subtype of RTCEvent. Each subtype carries only the data its
 * step needs.
 */
package call

import signaling.DeclinationReason
import signaling.FinishReason
import signaling.SignalingMessageIn
import signaling.UserID

sealed class CallEvent : RTCEvent() {

    /**
     * Carries the same two values, renderers and a user ID, that InitPeerConnection takes.
     */
    data class Dial(val renderers: Renderers, val callee: UserID) : CallEvent()
    data class Prepare(val message: SignalingMessageIn.Offer) : CallEvent()
    object Ring : CallEvent()
    /**
     * Holds the same Offer payload type as Prepare.
     */
    data class Accept(val message: SignalingMessageIn.Offer) : CallEvent()
    data class Answer(val renderers: Renderers) : CallEvent()
    /**
     * Both values are plain Longs, with no unit checks.
     */
    data class Connect(val timeStamp: Long, val availableCredits: Long) : CallEvent()
    data class Decline(val reason: DeclinationReason) : CallEvent()
    data class Finish(val reason: FinishReason) : CallEvent()
    /**
     * Finish and Hangup both carry a FinishReason.
     */
    data class Hangup(val reason: FinishReason) : CallEvent()
    data class Disconnect(val cause: String) : CallEvent()
    /**
     * Reconnect and Reset carry no data, so each is a single shared instance.
     */
    object Reconnect : CallEvent()
    object Reset : CallEvent()
}
