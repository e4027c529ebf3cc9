/*
 * Gives each forwarded PeerConnection.Observer callback its own case, so consumers can match on
 * them exhaustively. Each data class wraps the callback's arguments unchanged.
 */
package peer

import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver

sealed class PeerConnectionEvent {

    data class NewIceCandidate(val candidate: IceCandidate) : PeerConnectionEvent()

    data class IceConnectionChange(val state: PeerConnection.IceConnectionState) : PeerConnectionEvent()

    data class ConnectionChange(val state: PeerConnection.PeerConnectionState) : PeerConnectionEvent()

    data class SignalingChange(val state: PeerConnection.SignalingState) : PeerConnectionEvent()

    data class NewTransceiver(val transceiver: RtpTransceiver) : PeerConnectionEvent()

    data class IceGatheringChange(val state: PeerConnection.IceGatheringState) : PeerConnectionEvent()

    /**
     * Data class equality compares the array by reference, so two AddTrack values whose streams
     * match are still unequal.
     */
    data class AddTrack(val receiver: RtpReceiver, val streams: Array<out MediaStream>) : PeerConnectionEvent()

    /**
     * The type is fully qualified because this case's own name DataChannel would otherwise shadow
     * it.
     */
    data class DataChannel(val dataChannel: org.webrtc.DataChannel) : PeerConnectionEvent()

    /**
     * An object, because the renegotiation callback carries no data.
     */
    object RenegotiationNeeded : PeerConnectionEvent()

}
