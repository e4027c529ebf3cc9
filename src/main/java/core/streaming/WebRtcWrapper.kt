/*
 * Runs one WebRTC viewing session. It builds a peer connection with STUN and TURN servers, sends
 * an offer that asks to receive audio and video over the streaming socket, and applies the
 * returned answer in onWatch. Nearly every change to peerConnection, accepted and the two
 * candidate lists runs as a task on one single-thread executor, so those changes happen in the
 * order they were submitted. ICE candidates from either side are buffered until the answer is
 * applied. After that, local ones are sent and remote ones are added directly. A remote video
 * track is drawn on the injected SurfaceViewRenderer, and an ICE failure rebuilds the connection
 * and sends a new offer.
 */
package core.streaming

import android.content.Context
import common.extensions.beGone
import common.extensions.log
import common.extensions.runOnUi
import common.webrtc.createAudioDeviceModule
import common.webrtc.useSpeaker
import core.streaming.streaming.messages.IceCandidateMessage
import core.streaming.streaming.messages.WatchMessage
import core.streaming.streaming.send
import core.streamingSocketClient
import grtc.common.initFullScreenSurface
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.DataChannel
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import peer.createOffer
import peer.createPeerConnectionFactory
import peer.initPeerConnectionFatory
import peer.setLocalSDP
import peer.setRemoteSDP
import peer.stunServers
import peer.toIceServer
import peer.turnServers
import signaling.IncommingICECandidate
import signaling.StreamingICECandidate

class WebRtcWrapper(val context: Context, val connectionId: String, val room: Long) {

    /**
     * Runs tasks one at a time in the order they arrive, so calling dispose, init and onReady in a
     * row runs them in that same order, and no candidate task can run between steps of onWatch.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The same EGL context goes to the factory and to every initFullScreenSurface call, so the
     * decoder and the renderer share it.
     */
    private val eglBase: EglBase = EglBase.create()

    /**
     * Candidates gathered before the answer is accepted; onWatch sends them and then empties the
     * list.
     */
    val localCandidates: MutableList<IceCandidate> = mutableListOf()
    /**
     * Remote candidates are held until the remote description is set, because WebRTC rejects a
     * candidate added before that.
     */
    val remoteCandidates: MutableList<IceCandidate> = mutableListOf()
    var viewRenderer: SurfaceViewRenderer? = null

    private val audioDeviceModule: AudioDeviceModule
    private var connectionFactory: PeerConnectionFactory?
    private var rtcConfiguration: PeerConnection.RTCConfiguration
    /**
     * Chooses between buffering and handling a candidate directly; onWatch sets it to true and
     * dispose resets it to false.
     */
    var accepted = false
    var peerConnection: PeerConnection? = null
    var remoteVideoTrack: VideoTrack? = null


    /**
     * init only queues the creation of the connection, so peerConnection stays null until that
     * task runs; tasks queued after it, such as onReady, will see the new connection.
     */
    init {
        initPeerConnectionFatory(context)
        Logging.enableLogToDebugOutput(Logging.Severity.LS_ERROR)
        audioDeviceModule = createAudioDeviceModule(context)
        connectionFactory = createPeerConnectionFactory(eglBase, audioDeviceModule)
        rtcConfiguration =
            PeerConnection.RTCConfiguration(iceServers).apply {
                keyType = PeerConnection.KeyType.ECDSA
                // With TCP candidates disabled, only UDP candidates are gathered.
                tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
                bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
                rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
                // Gathering goes on after the answer, so onIceCandidate can still fire later and
                // then takes the path that sends the candidate.
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                iceConnectionReceivingTimeout = 1500
            }
        init()
    }

    /**
     * Built again on every read. Each STUN URL gets a secure TLS certificate policy, TURN entries
     * come from toIceServer, and STUN servers come first in the result.
     */
    private val iceServers: List<PeerConnection.IceServer>
        get() {
            //create ice Servers
            val localIceServers = stunServers
                .asSequence()
                .map{ PeerConnection.IceServer.builder(it) }
                .map{ it.setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)}
                .map {it.createIceServer()}
                .toList()
            val turnServers =  turnServers
                .map{ it.toIceServer()
            }
            return localIceServers + turnServers
        }


    fun init() {
        executor.execute {
            // The observer's callbacks arrive on WebRTC threads, not on the executor, so the
            // candidate handler below posts its work back to the executor.
            peerConnection = connectionFactory?.createPeerConnection(rtcConfiguration,
                object : PeerConnection.Observer {
                    override fun onSignalingChange(p0: PeerConnection.SignalingState?) {

                    }

                    override fun onIceConnectionChange(p0: PeerConnection.IceConnectionState?) {
                        p0?.let {
                            it.log("IceConnectionState")
                            // dispose, init and onReady each only queue a task, so the old
                            // connection is closed, a new one is built and a new offer is sent;
                            // accepted is false again, so the new session waits for its own
                            // onWatch.
                            if (it == PeerConnection.IceConnectionState.FAILED) {
                                dispose()
                                init()
                                onReady()
                            }
                        }
                    }

                    override fun onIceConnectionReceivingChange(p0: Boolean) {

                    }

                    override fun onIceGatheringChange(p0: PeerConnection.IceGatheringState?) {

                    }

                    override fun onIceCandidate(p0: IceCandidate?) {
                        // Posted to the executor so that checking accepted and adding to the list
                        // cannot interleave with onWatch flushing the buffers.
                        p0?.let { executor.execute {
                            if (!accepted) {
                                localCandidates.add(it)
                            } else {
                                streamingSocketClient.send(
                                    IceCandidateMessage(
                                        candidate = StreamingICECandidate(
                                            spdMid = it.sdpMid,
                                            spdMLineIndex = it.sdpMLineIndex,
                                            candidate = it.sdp
                                        ),
                                        connectionId = connectionId
                                    )
                                )
                            }
                        } }
                    }

                    override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {

                    }

                    override fun onAddStream(p0: MediaStream?) {
                        p0?.let {
                            // Takes the stream's first video track, or null if it has none;
                            // remoteRenderers then attaches whatever track is present.
                            remoteVideoTrack = it.videoTracks.getOrNull(0)
                            remoteVideoTrack?.setEnabled(true)
                        }
                        remoteRenderers()
                    }

                    override fun onRemoveStream(p0: MediaStream?) {
                    }

                    override fun onDataChannel(p0: DataChannel?) {
                    }

                    override fun onRenegotiationNeeded() {


                    }

                    override fun onAddTrack(p0: RtpReceiver?, p1: Array<out MediaStream>?) {
                        (p0?.track() as? VideoTrack)?.let {
                            remoteVideoTrack = it
                            it.setEnabled(true)
                            remoteRenderers()
                        }
                    }
                })
        }
    }

    fun injectView(remoteRenderer: SurfaceViewRenderer) {
        try {
            // The renderer is stored before initialization, so it is kept even if
            // initFullScreenSurface throws.
            this.viewRenderer = remoteRenderer
            remoteRenderer.initFullScreenSurface(eglBase)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun remoteRenderers() {
        // With no renderer injected yet, nothing is attached, and the track just waits in
        // remoteVideoTrack.
        if (viewRenderer == null){
            return
        }

        // On the UI thread this switches audio to the speaker, initializes the surface again, and
        // then adds the renderer as a sink of the current track.
        context.runOnUi {
            context.useSpeaker()
            try {
                viewRenderer?.let {
                    it.initFullScreenSurface(eglBase)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            remoteVideoTrack?.let { videoTrack ->
                videoTrack.addSink(viewRenderer)
                videoTrack.log("FOUND VIDEO TRACK !!!")
            }?: run {
                log("Not found anything !!!")
            }
        }

    }

    fun onReady() {
        executor.execute {
            // runBlocking lets the suspend helpers finish on the executor thread, so any task
            // queued after this one sees the local description already set.
            runBlocking {
                // If no connection exists, for example after dispose, no offer is made or sent.
                val connection = peerConnection ?: return@runBlocking
                val constraints = MediaConstraints()
                constraints.optional.add(MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"))
                // The mandatory receive flags ask for an offer that includes audio and video to
                // receive.
                constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
                val description = connection.createOffer(constraints)
                peerConnection?.setLocalSDP(description)
                // The offer goes out with connectionId and room; candidates gathered while waiting
                // collect in localCandidates.
                streamingSocketClient.sendSignalMessage(
                    WatchMessage(
                        watchSDP = description.description,
                        connectionId = connectionId,
                        roomId = room
                    )
                )
            }
        }
    }


    fun onIceCandidate(candidate: IncommingICECandidate) {
        executor.execute {
            // For example, two candidates that arrive before the answer are both stored here and
            // are added in onWatch after setRemoteSDP.
            if (!accepted) {
                remoteCandidates.add(
                    IceCandidate(
                        candidate.sdpMid,
                        candidate.sdpMLineIndex,
                        candidate.candidate
                    )
                )
            } else {
                peerConnection?.addIceCandidate(
                    IceCandidate(
                        candidate.sdpMid,
                        candidate.sdpMLineIndex,
                        candidate.candidate
                    )
                )
            }
        }
    }

    fun onWatch(sdp: SessionDescription) {
        executor.execute {
            runBlocking {
                peerConnection?.let {
                    // The remote description must be applied before the buffered remote candidates
                    // are added below.
                    it.setRemoteSDP(sdp)
                }

                // Set before the flush, so candidate tasks queued after this one go straight to
                // the socket or the connection.
                accepted = true

                localCandidates.forEach {
                    streamingSocketClient.send(
                        IceCandidateMessage(
                            candidate = StreamingICECandidate(
                                spdMid = it.sdpMid,
                                spdMLineIndex = it.sdpMLineIndex,
                                candidate = it.sdp
                            ),
                            connectionId = connectionId
                        )
                    )
                }

                remoteCandidates.forEach {
                    peerConnection?.apply {
                        addIceCandidate(it)
                    }
                }
                // Emptied so that a later restart does not send or apply stale candidates again.
                localCandidates.clear()
                remoteCandidates.clear()
            }
        }
    }


    /*
    * safely clear all resources
    * */
    fun dispose() {
        // Queued behind any pending offer or answer task. It clears accepted and both buffers so a
        // new session starts buffering again.
        executor.execute {
            accepted = false
            try {
                peerConnection?.dispose()
                peerConnection = null
                remoteVideoTrack = null
                localCandidates.clear()
                remoteCandidates.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun onPause() {
        // Only closes the connection. onReady returns early while peerConnection is null, so init
        // must run again before a new offer can be made.
        dispose()
        context.runOnUi {
            viewRenderer?.let {
                it.beGone()
            }
        }
    }
}
