/*
 * Wraps one WebRTC peer connection for a call. Construction builds the EGL context, audio device
 * module, factory and connection, then adds a local camera track and a local mic track, both
 * disabled. Most PeerConnection.Observer callbacks are relayed as PeerConnectionEvent values onto
 * connectionEvents. createOffer, setRemoteOffer and setRemoteAnswer run on a private single-thread
 * dispatcher and push SDP out through sendSignal; buffered remote ICE candidates are applied once
 * an answer has been set locally. A data channel carries JSON DataChannelMessage values, renderers
 * can be attached later through setRenderers, and dispose releases everything, including the
 * dispatcher.
 */
package peer

import android.content.Context
import android.util.Log

import call.LocalMediaState
import call.Renderers

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import common.coroutines.loggingExceptionHandler
import common.extensions.log
import common.webrtc.CameraOrientation
import common.webrtc.createAudioDeviceModule
import common.webrtc.createCameraCapturer
import common.webrtc.switchCamera
import common.webrtc.useEarpieceOrBluetooth
import common.webrtc.useSpeaker

import grtc.common.initFullScreenSurface
import grtc.common.initPreviewSurface

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule

import signaling.SDP
import signaling.SignalingMessageOut
import signaling.UserID

/**
 * remoteCandidates is a list shared with the caller; setRemoteOffer applies every candidate in it
 * and then empties it.
 */
class PeerSession(
    val context: Context,
    connectionEvents: SendChannel<PeerConnectionEvent>,
    scope: CoroutineScope,
    private var remoteSurface: SurfaceViewRenderer? = null,
    private var localSurface: SurfaceViewRenderer? = null,
    val callUserId: UserID,
    private val remoteCandidates: MutableList<IceCandidate>,
    private val sendSignal: (SignalingMessageOut) -> Unit
) : CoroutineScope by scope, DisposableHandle {
    /**
     * Assigned once in init, after the null check on the created connection.
     */
    private val peerConnection: PeerConnection
    /**
     * Shared by the factory, the capture helper and both renderers, so it must outlive all of
     * them; dispose releases it near the end.
     */
    private val eglBase: EglBase
    private val connectionFactory: PeerConnectionFactory

    /**
     * The polymorphic factory is added before KotlinJsonAdapterFactory, so DataChannelMessage
     * resolves through the "type" discriminator while the subtypes themselves are handled by
     * reflection.
     */
    internal val moshi = Moshi.Builder()
        .add(DataChannelMessage.moshiAdapter)
        .add(KotlinJsonAdapterFactory()).build()!!
    /**
     * Used by setMediaState to mute the microphone and released in dispose.
     */
    private val audioDeviceModule: AudioDeviceModule

    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null
    private var localVideoCapturer: CameraVideoCapturer? = null
    private var captureHelper: SurfaceTextureHelper? = null
    private var remoteVideoTrack: VideoTrack? = null
    var videoStream: RtpSender? = null
    /**
     * Updated by the callback that swapCamera passes to switchCamera.
     */
    var front: CameraOrientation = CameraOrientation.FRONT

    /**
     * Set by setDataChannel; while it is null, sendDataChannelMessage sends nothing.
     */
    private var dataChanel: DataChannel? = null
    /**
     * One thread runs the event relays, the SDP steps, data channel parsing and sends; dispose
     * closes it.
     */
    private val singleThreadContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Overrides the delegated context, so every launch here runs on the private thread with the
     * logging handler and carries no Job from the passed scope.
     */
    override val coroutineContext = singleThreadContext + loggingExceptionHandler

    /**
     * For example, VideoEnabled(true) is written as a JSON object with "type" set to
     * "videoTrackEnabled" and "state" set to true, and that same shape is read back into
     * VideoEnabled.
     */
    sealed class DataChannelMessage {
        companion object {
            val moshiAdapter = PolymorphicJsonAdapterFactory.of(DataChannelMessage::class.java, "type")
                .withSubtype(VideoEnabled::class.java, MessageType.VIDEO_ENABLED.key)
                .withSubtype(VideoPaused::class.java, MessageType.VIDEO_PAUSED.key)
        }
        data class VideoEnabled(val state: Boolean) : DataChannelMessage()
        data class VideoPaused(val state: Boolean) : DataChannelMessage()
    }

    /**
     * The keys are the values of the "type" field that the adapter above uses to pick a subtype.
     */
    internal enum class MessageType(val key: String) {
        VIDEO_ENABLED("videoTrackEnabled"), VIDEO_PAUSED("videoTrackPaused")
    }

    /**
     * The order matters: eglBase must exist before the factory and the capture helper, and
     * peerConnection must be assigned before addVideoTrack and the audio addTrack use it.
     */
    init {
        /** INIT EGL */
        eglBase = EglBase.create()

        context.initPeerConnectionFatory()

        // Only error-level native logs reach debug output.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_ERROR)

        audioDeviceModule = context.createAudioDeviceModule()
        connectionFactory = createPeerConnectionFactory(eglBase, audioDeviceModule)

        // ECDSA certificates, no TCP candidates, all media bundled on one transport with RTCP mux
        // required, continual gathering so new candidates keep arriving as networks change, and
        // Unified Plan so incoming media is reported through transceivers.
        val iceConf = PeerConnection.RTCConfiguration(getIceServers())
        iceConf.keyType = PeerConnection.KeyType.ECDSA
        iceConf.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        iceConf.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        iceConf.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        iceConf.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        iceConf.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN

        // Observer callbacks arrive on WebRTC's threads. Each relay launches onto
        // singleThreadContext, so if the channel is full the send suspends a coroutine on that
        // thread rather than blocking the callback.
        val peerConnection = connectionFactory.createPeerConnection(
            iceConf, object : PeerConnection.Observer {
                override fun onSignalingChange(newState: PeerConnection.SignalingState) {
                    launch(singleThreadContext) { connectionEvents.send(PeerConnectionEvent.SignalingChange(newState)) }
                }

                override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.IceConnectionChange(
                                newState
                            )
                        )
                    }
                }

                // This one is only logged, not relayed as an event.
                override fun onIceConnectionReceivingChange(receiving: Boolean) {
                    receiving.log("onIceConnectionReceivingChange")
                }

                override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.IceGatheringChange(
                                newState
                            )
                        )
                    }
                }

                override fun onIceCandidate(candidate: IceCandidate) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.NewIceCandidate(
                                candidate
                            )
                        )
                    }
                }

                // Removed candidates are only logged.
                override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
                    candidates.log("onIceCandidatesRemoved. Should not happen")
                }

                override fun onAddStream(stream: MediaStream) {
                    stream.log("onAddStream. Should not happen")
                }

                override fun onRemoveStream(stream: MediaStream) {
                    stream.log("onRemoveStream. Should not happen.")
                }

                // The event carries a channel opened by the remote side; setDataChannel is the
                // method here that attaches observers to such a channel.
                override fun onDataChannel(dataChannel: DataChannel) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.DataChannel(
                                dataChannel
                            )
                        )
                    }
                }

                override fun onRenegotiationNeeded() {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.RenegotiationNeeded
                        )
                    }
                }

                override fun onAddTrack(
                    receiver: RtpReceiver, streams: Array<out MediaStream>
                ) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.AddTrack(receiver, streams)
                        )
                    }
                }

                override fun onTrack(transceiver: RtpTransceiver) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.NewTransceiver(transceiver)
                        )
                    }
                }

                override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
                    launch(singleThreadContext) {
                        connectionEvents.send(
                            PeerConnectionEvent.ConnectionChange(
                                newState
                            )
                        )
                    }
                }

            }) ?: throw IllegalStateException("Null peer connection")
        this.peerConnection = peerConnection
        // Video is added before audio, so the video track is added to the connection first.
        addVideoTrack(context)

        val audioSource = connectionFactory.createAudioSource(MediaConstraints())
        // Starts disabled; setMediaState turns it on from micEnabled.
        localAudioTrack = connectionFactory.createAudioTrack("ARDAMSa0", audioSource).apply {
            setEnabled(false)
        }
        peerConnection.addTrack(localAudioTrack)
    }

    /**
     * Both surfaces are initialised with the shared EGL context, one full-screen and one as a
     * preview.
     */
    fun setRenderers(renderers: Renderers) {
        localSurface = renderers.localSurface
        remoteSurface = renderers.remoteSurface?.also {
            it.initFullScreenSurface(eglBase)
        }
        localSurface?.let {
            it.initPreviewSurface(eglBase)
        }
        localVideoTrack?.addSink(localSurface)
        try {
            remoteVideoTrack = findRemoteVideoTrack().apply {
                setEnabled(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        remoteVideoTrack?.addSink(remoteSurface)
    }

    /**
     * Capture parts go before the tracks, and the connection goes before its factory. A throw at
     * any step skips every later release, including closing the dispatcher.
     */
    override fun dispose() {
        Log.d(this@PeerSession.javaClass.simpleName, "Disposing")
        try {
            localVideoCapturer?.dispose()
            captureHelper?.dispose()
            localAudioTrack?.dispose()
            localSurface?.release()
            remoteSurface?.release()
            peerConnection.dispose()
            connectionFactory.dispose()
            audioDeviceModule.release()
            eglBase.release()
            singleThreadContext.close()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * With negotiated = false the channel is announced in-band, so the remote side receives it
     * through its own onDataChannel. Messages arrive ordered.
     */
    fun initDataChannel(
        onMessageListener: (DataChannelMessage) -> Unit,
        onDataChannelState: (DataChannel.State) -> Unit
    ) {
        setDataChannel(
            peerConnection.createDataChannel(
                "Video disabled", DataChannel.Init().apply {
                    ordered = true
                    negotiated = false
                }
            ),
            onMessageListener, onDataChannelState
        )
    }

    /**
     * Replaces any earlier channel in dataChanel; both callbacks fire from WebRTC's thread or the
     * private dispatcher, not from the caller's thread.
     */
    fun setDataChannel(
        dataChannel: DataChannel,
        onMessageReceived: (DataChannelMessage) -> Unit,
        onDataChannelState: (DataChannel.State) -> Unit
    ) {
        dataChanel = dataChannel?.also {
            it.registerObserver(object : DataChannel.Observer {
                override fun onBufferedAmountChange(amount: Long) {
                }

                override fun onStateChange() {
                    // Reads the current field, so after a replacement it reports the newer
                    // channel's state.
                    this@PeerSession.dataChanel?.state()?.let {
                        onDataChannelState(it)
                    }
                }

                override fun onMessage(buffer: DataChannel.Buffer) {
                    // Parsing happens later on the single thread. A null parse result is dropped.
                    // A parse exception goes to loggingExceptionHandler instead of reaching the
                    // listener.
                    val text = StandardCharsets.UTF_8.decode(buffer.data).toString()
                    launch {
                        moshi.adapter(DataChannelMessage::class.java)
                            .fromJson(text)
                            ?.let {
                                onMessageReceived(it)
                            }
                    }
                }
            })
        }
    }

    /**
     * For example, VideoEnabled(false) becomes its JSON bytes sent with binary = false, so it
     * arrives as a text frame; the send happens on the private thread.
     */
    fun sendDataChannelMessage(message: DataChannelMessage.VideoEnabled) {
        launch {
            dataChanel?.send(
                DataChannel.Buffer(
                    ByteBuffer.wrap(
                        moshi.adapter(DataChannelMessage::class.java).toJson(message).toByteArray()
                    ), false
                )
            )
        }
    }

    /**
     * If createCameraCapturer yields null, the helper is still created but no video source or
     * track is made. The track starts disabled, and sinks are added only for surfaces that are
     * already set.
     */
    fun addVideoTrack(context: Context) {
        localVideoCapturer = context.createCameraCapturer()
        val surfaceTextureHelper =
            SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
        captureHelper = surfaceTextureHelper
        localVideoCapturer?.let { capturer ->
            val videoSource = connectionFactory.createVideoSource(capturer.isScreencast)
            capturer.initialize(surfaceTextureHelper, context, videoSource.capturerObserver)
            localVideoTrack = connectionFactory.createVideoTrack("ARDAMSv0", videoSource)
                .apply {
                    setEnabled(false)
                }
            localVideoTrack?.let { localSurface?.let { renderer -> it.addSink(renderer) } }
            remoteVideoTrack?.let { remoteSurface?.let { renderer -> it.addSink(renderer) } }
            peerConnection.addTrack(localVideoTrack)
        }
    }

    /**
     * Starts capture at 1280x720 and 30 fps. findRemoteVideoTrack is not guarded here, so its
     * IllegalArgumentException propagates to the caller when no video receiver track exists.
     */
    fun initLocalVideoCapturer() {
        localVideoCapturer?.let { capturer ->
            capturer.startCapture(1280, 720, 30)
            localVideoTrack?.let { local -> localSurface?.let { renderer -> local.addSink(renderer) } }

            remoteVideoTrack = findRemoteVideoTrack().apply {
                setEnabled(true)
            }
            remoteVideoTrack?.let { remote -> remoteSurface?.let { remote.addSink(it) } }
        }
    }

    /**
     * Applies the offer, creates an answer and sets it locally, all on the private thread. A throw
     * from the first two steps goes to loggingExceptionHandler, while a failure of setLocalSDP is
     * printed and sends nothing.
     */
    fun setRemoteOffer(description: SDP) {
        "Set remote offer".log(toString())
        launch(coroutineContext) {
            peerConnection.setRemoteSDP(SessionDescription(SessionDescription.Type.OFFER, description.value))
            val localSDP = peerConnection.createAnswer(MediaConstraints())
            runCatching {
                peerConnection.setLocalSDP(localSDP)
            }.apply {
                if (isSuccess) {
                    sendSignal(
                        SignalingMessageOut.Answer(
                            userID = callUserId,
                            sdp = SDP(localSDP.description)
                        )
                    )
                    // Candidates are added only after the remote description is set, because
                    // WebRTC rejects candidates that arrive before one exists.
                    remoteCandidates.forEach { peerConnection.addIceCandidate(it) }
                    remoteCandidates.clear()
                }
                exceptionOrNull()?.printStackTrace()
            }
        }
    }

    /**
     * The description is built on the caller's thread and applied on the private one; unlike
     * setRemoteOffer, it does not drain remoteCandidates.
     */
    fun setRemoteAnswer(description: SDP) {
        "SET REMOTE ANSWER".log(toString())
        val answer = SessionDescription(SessionDescription.Type.ANSWER, description.value)
        launch(coroutineContext) { peerConnection.setRemoteSDP(answer) }
    }

    /**
     * Asks to receive both audio and video and enables DTLS-SRTP key agreement; the Offer is
     * signalled only if setting the local description succeeds.
     */
    fun createOffer() {
        "CREATE OFFER".log(toString())
        launch(coroutineContext) {
            val sdpConstraint =
                MediaConstraints().apply {
                    optional.add(MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"))
                    mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                    mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
                }
            val localSDP = peerConnection.createOffer(sdpConstraint)
            runCatching {
                peerConnection.setLocalSDP(localSDP)
            }.apply {
                if (isSuccess) {
                    sendSignal(
                        SignalingMessageOut.Offer(
                            userID = callUserId,
                            sdp = SDP(localSDP.description)
                        )
                    )
                }
                exceptionOrNull()?.printStackTrace()
            }
        }
    }

    /**
     * Runs directly on the caller's thread, not on the private dispatcher.
     */
    fun addIceCandidate(candidate: IceCandidate) {
        peerConnection.addIceCandidate(candidate)
    }

    /**
     * For example, transceivers [audio, video] map to [AudioTrack, VideoTrack] and return the
     * VideoTrack. A null list or no video receiver track throws IllegalArgumentException.
     */
    private fun findRemoteVideoTrack(): VideoTrack {
        return peerConnection.transceivers
            ?.asSequence()
            ?.map { it.receiver.track() }
            ?.filterIsInstance<VideoTrack>()
            ?.firstOrNull()
            ?: throw IllegalArgumentException("Unable to find remote video track")
    }

    /**
     * micEnabled drives both the audio track and the module's mute; audioEnabled picks speaker or
     * earpiece/Bluetooth; videoEnabled toggles the track and starts capture at 1280x720 and 30 fps
     * or stops it. stopCapture can throw InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun setMediaState(mediaState: LocalMediaState) {
        localAudioTrack?.setEnabled(mediaState.micEnabled)
        localVideoTrack?.setEnabled(mediaState.videoEnabled)
        if (mediaState.audioEnabled) {
            context.useSpeaker()
        } else {
            context.useEarpieceOrBluetooth()
        }
        audioDeviceModule.setMicrophoneMute(!mediaState.micEnabled)
        if (mediaState.videoEnabled) {
            localVideoCapturer?.startCapture(1280, 720, 30)
        } else {
            localVideoCapturer?.stopCapture()
        }
    }

    /**
     * Does nothing without a capturer; otherwise front is updated to whatever orientation
     * switchCamera passes back.
     */
    fun swapCamera() {
        localVideoCapturer?.switchCamera(front) {
            front = it
        }
    }
}
