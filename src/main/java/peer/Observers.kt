/*
 * Turns WebRTC's callback interfaces into plain Kotlin lambdas. The two SDP adapters report each
 * callback as a Result: success, or a failure that carries the library's message. A callback of
 * the wrong kind becomes an IllegalStateException failure instead of being dropped. The connection
 * observer sends most callbacks to one function as PeerConnectionEvent values, and only logs the
 * receiving-change, stream and candidates-removed callbacks.
 */
package peer

import common.extensions.log
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Used for set-description calls: success yields Result.success(Unit), and a set failure wraps the
 * library's message, which may be null, in a RuntimeException.
 */
fun sdpSetObserver(callback: (Result<Unit>) -> Unit): SdpObserver = object : SdpObserver {
    override fun onSetSuccess() = callback(Result.success(Unit))

    override fun onSetFailure(s: String?) = callback(Result.failure(RuntimeException(s)))

    // Create callbacks are not expected on a set observer, so they reach the caller as failures
    // rather than being ignored.
    override fun onCreateSuccess(sdp: SessionDescription?) =
        callback(Result.failure(IllegalStateException("Create success when awaiting set success")))

    override fun onCreateFailure(s: String?) =
        callback(Result.failure(IllegalStateException("Create failure when awaiting set failure")))
}

/**
 * The counterpart of sdpSetObserver for create calls: the created description is the success
 * value, and set callbacks become IllegalStateException failures.
 */
fun sdpCreateObserver(callback: (Result<SessionDescription>) -> Unit): SdpObserver =
    object : SdpObserver {
        override fun onSetSuccess() =
            callback(Result.failure(IllegalStateException("Set success when awaiting create success")))

        override fun onSetFailure(failure: String?) =
            callback(Result.failure(IllegalStateException("Set failure when awaiting create failure")))

        override fun onCreateSuccess(sdp: SessionDescription) = callback(Result.success(sdp))

        // The library's failure text, possibly null, becomes the RuntimeException message.
        override fun onCreateFailure(failure: String?) = callback(Result.failure(RuntimeException(failure)))
    }

/**
 * Every forwarded callback goes through the single connectionEvent function, so a consumer can
 * handle them all with one when over the sealed PeerConnectionEvent.
 */
fun peerConnectionObserver(connectionEvent: (PeerConnectionEvent) -> Unit): PeerConnection.Observer =
    object : PeerConnection.Observer {

        // The parameter holds a new local ICE candidate despite its name; it is passed on
        // unchanged.
        override fun onIceCandidate(newState: IceCandidate) {
            connectionEvent(PeerConnectionEvent.NewIceCandidate(newState))
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            connectionEvent(PeerConnectionEvent.IceConnectionChange(newState))
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            connectionEvent(PeerConnectionEvent.ConnectionChange(newState))
        }

        override fun onTrack(transceiver: RtpTransceiver) {
            connectionEvent(PeerConnectionEvent.NewTransceiver(transceiver))
        }

        override fun onRenegotiationNeeded() = connectionEvent(PeerConnectionEvent.RenegotiationNeeded)

        override fun onSignalingChange(state: PeerConnection.SignalingState) =
            connectionEvent(PeerConnectionEvent.SignalingChange(state))

        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) =
            connectionEvent(PeerConnectionEvent.AddTrack(receiver, streams))

        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) =
            connectionEvent(PeerConnectionEvent.IceGatheringChange(state))

        override fun onDataChannel(dataChannel: DataChannel) =
            connectionEvent(PeerConnectionEvent.DataChannel(dataChannel))

        // Receiving changes are only logged; no event is emitted, so consumers never see them.
        override fun onIceConnectionReceivingChange(receiving: Boolean) {
            log(receiving, "onIceConnectionReceivingChange")
        }


        // These stream-level callbacks are logged, not forwarded; incoming media reaches consumers
        // only through onTrack and onAddTrack.
        override fun onAddStream(stream: MediaStream) { log(stream, "onAddStream. Should not happen") }

        override fun onRemoveStream(stream: MediaStream) { log(stream, "onRemoveStream. Should not happen.") }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            log(candidates, "onIceCandidatesRemoved. Should not happen")
        }
    }
