/*
 * Runs the viewer side of a WebRTC session. It builds an offer to receive audio and video, sends
 * it in a watch message over the streaming socket, applies the presenter's answer in onWatch and
 * draws the first remote video track on an injected surface. Local ICE candidates wait in
 * localCandidates until onWatch sets accepted; they are then flushed, and later ones go out
 * directly. Connection, presenter video, mic and pause state are published through
 * BehaviorSubjects. Offer and answer work runs on executor, and runBlocking keeps each suspend
 * peer call in order on that thread.
 */
package core.streaming.rtcWrapper

import android.content.Context

import common.extensions.log
import common.extensions.runOnUi
import common.webrtc.useSpeaker

import core.streamingSocketClient
import core.streaming.streaming.send
import core.streaming.streaming.messages.IceCandidateMessage
import core.streaming.streaming.messages.WatchMessage

import grtc.common.initFullScreenSurface

import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.runBlocking

import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

import peer.createOffer
import peer.setLocalSDP
import peer.setRemoteSDP

import signaling.StreamingICECandidate

/**
 * connectionId is passed unchanged into every outgoing ICE and watch message, including when it is
 * null.
 */
class ViewerRTCWrapper(
    ctx: Context,
    val connectionId: String?,
    override val room: Long
) : WebRTCWrapper(ctx.applicationContext, room) {

    /**
     * Starts at CONNECTING, and only onLocalIceConnectionChange moves it.
     */
    val connectionStateSubject = BehaviorSubject.createDefault(ConnectionState.CONNECTING)
    val presenterVideo = BehaviorSubject.createDefault(true)
    val presenterMicEnabledSubject = BehaviorSubject.createDefault(true)

    var remoteVideoTrack: VideoTrack? = null
    /**
     * Set on the first ICE CONNECTED and never reset in this class, so later non-connected states
     * report RECONNECTING instead of CONNECTING.
     */
    var hasBeenConnected: Boolean = false

    enum class ConnectionState {
        CONNECTED, DISCONNECTED, RECONNECTING, CONNECTING
    }

    enum class PauseState(val reason: String) {
        CALL("CALL"), UNDEFINED("UNDEFINED"), DISCONNECT("DISCONNECT"), NONE("NONE");

        companion object {
            /**
             * Unknown or null reasons fall back to UNDEFINED, e.g. "CALL" gives CALL and "foo"
             * gives UNDEFINED.
             */
            fun byValue(reason: String?): PauseState =
                PauseState.values().firstOrNull { it.reason == reason } ?: UNDEFINED
        }
    }

    override fun onLocalIceCandidate(candidate: IceCandidate?) {
        candidate?.let {
            // Candidates are held back until the remote answer has been applied
            synchronized(localCandidates) {
                // Checking accepted and adding under the same lock that onWatch holds while
                // flushing means no candidate can slip in after the flush and never be sent.
                if (!accepted) {
                    localCandidates.add(it)
                } else {
                    streamingSocketClient.send(
                        IceCandidateMessage(
                            candidate = StreamingICECandidate(
                                it.sdp,
                                it.sdpMLineIndex,
                                it.sdpMid
                            ),
                            connectionId = connectionId
                        )
                    )
                }
            }
        }
    }

    override fun onLocalIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        // Every state other than CONNECTED and CLOSED, null included, depends on history:
        // DISCONNECTED after a connection maps to RECONNECTING, and CHECKING before any connection
        // maps to CONNECTING.
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                hasBeenConnected = true
                connectionStateSubject.onNext(ConnectionState.CONNECTED)
            }

            PeerConnection.IceConnectionState.CLOSED -> {
                connectionStateSubject.onNext(ConnectionState.DISCONNECTED)
            }

            else -> {
                if (hasBeenConnected) {
                    connectionStateSubject.onNext(ConnectionState.RECONNECTING)
                } else {
                    connectionStateSubject.onNext(ConnectionState.CONNECTING)
                }
            }
        }
        state?.log("IceConnectionState")
    }

    /**
     * The order matters: state is cleared and rebuilt, and a fresh offer is sent before the base
     * retry runs.
     */
    override fun retry() {
        clear()
        init()
        onReady()
        super.retry()
    }

    override fun onRemoteStream(mediaStream: MediaStream?) {
        mediaStream?.let {
            // Only the first video track is used; an empty list leaves remoteVideoTrack null.
            remoteVideoTrack = it.videoTracks.getOrNull(0)
            remoteVideoTrack?.setEnabled(true)
        }
        // Runs even when mediaStream is null, so a track found earlier is attached again.
        remoteRenderers()
    }

    fun onPause(reason: PauseState) {
        pauseSubject.onNext(reason)
    }

    fun remoteRenderers() {
        // Without a renderer there is nothing to draw on; injectView attaches the track once a
        // view arrives.
        viewRenderer ?: return
        context.runOnUi {
            context.useSpeaker()
            try {
                // A failed surface init is printed and ignored, and the track is still added as a
                // sink.
                viewRenderer?.let { it.initFullScreenSurface(eglBase) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            remoteVideoTrack?.apply {
                // The chained log reports whether a track was attached.
                addSink(viewRenderer)
            }?.log("FOUND VIDEO TRACK !!!") ?: this.log("Not found anything !!!")
        }
    }

    fun onReady() {
        // Emitting NONE clears any pause before the new offer is sent.
        pauseSubject.onNext(PauseState.NONE)
        executor.execute {
            runBlocking {
                peerConnection?.let {
                    val constraints = MediaConstraints().apply {
                        optional.add(
                            MediaConstraints.KeyValuePair(
                                "DtlsSrtpKeyAgreement",
                                "true"
                            )
                        )
                        mandatory.add(
                            MediaConstraints.KeyValuePair(
                                "OfferToReceiveAudio",
                                "true"
                            )
                        )
                        mandatory.add(
                            MediaConstraints.KeyValuePair(
                                "OfferToReceiveVideo",
                                "true"
                            )
                        )
                        // IceRestart makes every offer, including the ones sent from retry, gather
                        // new ICE credentials.
                        mandatory.add(
                            MediaConstraints.KeyValuePair(
                                "IceRestart",
                                "true"
                            )
                        )
                    }
                    // If peerConnection is null, nothing here runs and no watch message is sent.
                    val description = it.createOffer(constraints)
                    // The local description is set before the offer leaves, so gathered candidates
                    // belong to this offer.
                    peerConnection?.setLocalSDP(description)
                    streamingSocketClient.sendSignalMessage(
                        WatchMessage(
                            sdpOffer = description.description,
                            room = room,
                            connectionId = connectionId
                        )
                    )
                }
            }
        }
    }

    override fun injectView(remoteRenderer: SurfaceViewRenderer, isRemote: Boolean) {
        super.injectView(remoteRenderer, isRemote)
        // Covers a track that arrived before the view did.
        remoteVideoTrack?.addSink(remoteRenderer)
    }

    fun onWatch(sdp: SessionDescription) {
        executor.execute {
            runBlocking {
                // A STABLE state means no offer is pending, so a repeated answer is dropped.
                if (peerConnection?.signalingState() == PeerConnection.SignalingState.STABLE) return@runBlocking
                peerConnection?.setRemoteSDP(sdp)

                synchronized(localCandidates) {
                // From here on, onLocalIceCandidate sends candidates directly instead of buffering
                // them.
                accepted = true

                localCandidates.forEach { localCandidate ->
                    streamingSocketClient.send(
                        IceCandidateMessage(
                            candidate = StreamingICECandidate(
                                localCandidate.sdp,
                                localCandidate.sdpMLineIndex,
                                localCandidate.sdpMid
                            ),
                            connectionId = connectionId
                        )
                    )
                }
                localCandidates.clear()
                }
                // Remote candidates are added only after the remote description is set, because
                // WebRTC rejects candidates that arrive before it.
                remoteCandidates.forEach { remoteCandidate ->
                    peerConnection?.addIceCandidate(remoteCandidate)
                }

                remoteCandidates.clear()
            }
        }
    }

    override fun dispose() {
        // The remote track belongs to its stream, which the peer connection disposes.
        remoteVideoTrack = null
        super.dispose()
    }

    fun setMicEnabled(enabled: Boolean) {
        // Only publishes the presenter's mic state; no audio track is touched.
        presenterMicEnabledSubject.onNext(enabled)
    }

    override fun toString() = "ViewerRTCWrapper>>"
}
