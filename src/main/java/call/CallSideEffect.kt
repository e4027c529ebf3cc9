/*
 * Closed set of side-effect actions for a call, each holding the payload that action needs.
 */
package call

import signaling.FinishReason
import signaling.SignalingMessageIn
import signaling.UserID

sealed class CallSideEffect {
    /**
     * Plain classes like this use identity equality, unlike the data classes below.
     */
    class InitPeerConnection(val id: UserID, val renderers: Renderers) : CallSideEffect()
    class InitPeerConnectionReceiver(val message: SignalingMessageIn.Offer) : CallSideEffect()
    object Finish : CallSideEffect()
    /**
     * Combines the incoming Offer with local renderers, values that Accept and Answer carry
     * separately.
     */
    class InitPeerConnectionSdp(
        val message: SignalingMessageIn.Offer,
        val renderers: Renderers,
    ) :
        CallSideEffect()

    object DisposePeerConnection : CallSideEffect()
    object Ping : CallSideEffect()
    data class DeclineIncomingCall(val id: UserID) : CallSideEffect()
    data class HangUpConnection(val id: UserID, val finishReason: FinishReason) : CallSideEffect()
    class Log(val value: String) : CallSideEffect()
}
