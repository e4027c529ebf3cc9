/*
 * Wraps one WebRTC peer connection for a streaming room, to be specialised by subclasses through
 * open hooks. Construction runs init(), which rebuilds the Rx subjects and retry subscriptions. It
 * then queues work on a single-thread executor that tears down any earlier connection, factory and
 * audio module and creates fresh ones. Observer callbacks feed the ICE subjects and forward to the
 * no-op hooks. Remote ICE candidates are buffered until `accepted` is true, an ICE FAILED state
 * raises retrySubject, and dispose() queues the final teardown before shutting the executor down.
 */
package core.streaming.rtcWrapper

import android.content.Context
import android.util.Log

import common.extensions.log
import common.webrtc.createAudioDeviceModule

import core.streamingSocketConnected

import grtc.common.initFullScreenSurface
import grtc.common.initPreviewSurface

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.DataChannel
import org.webrtc.SurfaceViewRenderer
import org.webrtc.audio.AudioDeviceModule

import peer.createPeerConnectionFactory
import peer.initPeerConnectionFatory
import peer.stunServers
import peer.toIceServer
import peer.turnServers

import signaling.IncommingICECandidate

open class WebRTCWrapper(open val context: Context, open val room: Long) {
    /**
     * Assigned and disposed only inside executor tasks; read directly by clear(), dispose() and
     * connectivityState.
     */
    protected var peerConnection: PeerConnection? = null
    // One thread; once dispose() has shut it down, late tasks (a second dispose, a candidate, an
    // answer) are dropped.
    protected val executor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(), ThreadPoolExecutor.DiscardPolicy())
    protected var connectionFactory: PeerConnectionFactory? = null
    /**
     * Replaced on the caller's thread by init(), while the previous module is released later
     * inside the queued executor task.
     */
    var audioDeviceModule: AudioDeviceModule? = null
    /**
     * Recreated by every init(); the previous instances are completed first, so their subscribers
     * see completion rather than silence.
     */
    protected var iceConnectionStateSubject: PublishSubject<PeerConnection.IceConnectionState>? = null
    protected var iceGatheringStateSubject: PublishSubject<PeerConnection.IceGatheringState>? = null
    val speakerMutedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Created once per wrapper and shared by the factory and any injected renderer; init() reuses
     * it, and only dispose() releases it.
     */
    protected val eglBase: EglBase = EglBase.create()
    protected var viewRenderer: SurfaceViewRenderer? = null
    /**
     * clear() empties this under its own lock and resets accepted inside the same lock.
     */
    protected val localCandidates = mutableListOf<IceCandidate>()
    /**
     * Holds remote candidates that arrive while accepted is false; filled only on the executor
     * thread.
     */
    protected val remoteCandidates = mutableListOf<IceCandidate>()
    protected val disposables = CompositeDisposable()
    /**
     * While false, onIceCandidate buffers into remoteCandidates instead of adding to the
     * connection.
     */
    protected var accepted = false
    /**
     * Any value other than NONE suppresses retries in the combined subscription.
     */
    val pauseSubject: BehaviorSubject<ViewerRTCWrapper.PauseState> = BehaviorSubject.createDefault(ViewerRTCWrapper.PauseState.NONE)
    /**
     * Carries true when ICE has failed and false otherwise, and is set back to false after a
     * retry.
     */
    val retrySubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()


    /**
     * STUN entries come first, each built with the secure TLS certificate policy, followed by the
     * TURN entries. The list is rebuilt on every read, but rtcConfiguration reads it once.
     */
    protected val iceServers: List<PeerConnection.IceServer>
        get() = stunServers.asSequence()
                .map { PeerConnection.IceServer.builder(it) }
                .map { it.setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE) }
                .map(PeerConnection.IceServer.Builder::createIceServer)
                .toList() + turnServers
                .map { it.toIceServer() }

    /**
     * Gathers UDP-only, IPv4-only candidates continuously, bundles all media on one transport with
     * RTCP multiplexed, and uses a 1000 ms receiving timeout.
     */
    protected var rtcConfiguration = PeerConnection.RTCConfiguration(iceServers).apply {
        keyType = PeerConnection.KeyType.ECDSA
        tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        disableIpv6 = true
        disableIPv6OnWifi = true
        iceConnectionReceivingTimeout = 1000
    }

    /**
     * Runs during construction, so an override of init() executes before the subclass's own
     * property initializers have run.
     */
    init {
        init()
    }

    open fun init() {
        context.initPeerConnectionFatory(true)
        val previousAudioDeviceModule = audioDeviceModule
        audioDeviceModule = context.createAudioDeviceModule()
        // Drops the previous init's subscriptions so that calling init() again does not stack
        // duplicate retry handlers.
        disposables.clear()
        iceGatheringStateSubject?.onComplete()
        iceConnectionStateSubject?.onComplete()
        iceGatheringStateSubject = PublishSubject.create<PeerConnection.IceGatheringState>()
        iceConnectionStateSubject = PublishSubject.create<PeerConnection.IceConnectionState>().apply {
            disposables.addAll(
                    this.subscribe {
                        it.log("STREAM>>ShouldRetry>>IceState")
                        // Every ICE state emits here, so a later state such as CONNECTED replaces
                        // a pending true with false.
                        retrySubject.onNext(it == PeerConnection.IceConnectionState.FAILED)
                    }, Observables.combineLatest(streamingSocketConnected.debounce(200, TimeUnit.MILLISECONDS), retrySubject, pauseSubject)
                    .subscribe {
                        // Retry only while not paused, once a retry is requested and the socket is connected
                        if (it.third != ViewerRTCWrapper.PauseState.NONE)
                            return@subscribe
                        Log.e("STREAM>>ShouldRetry", "State: ${it.first}, shouldRetry: ${it.second}")
                        if (it.second) {
                            if (it.first) {
                                retry()
                                // Example: the socket reports true after its 200 ms debounce,
                                // retry is true and pause is NONE, so retry() runs. Emitting false
                                // then re-fires combineLatest with second == false, so retry() is
                                // not called again.
                                retrySubject.onNext(false)
                            }
                        }
                    }
            )

        }
        // The old connection is disposed before its factory, and the old audio module is released
        // only after that. The new factory is then built around the module created above.
        executor.execute {
            peerConnection?.dispose()
            peerConnection = null
            connectionFactory?.dispose()
            previousAudioDeviceModule?.release()
            connectionFactory = createPeerConnectionFactory(eglBase, audioDeviceModule!!)
            peerConnection = connectionFactory?.createPeerConnection(rtcConfiguration, object : PeerConnection.Observer {

                override fun onRemoveStream(p0: MediaStream?) {

                }

                override fun onDataChannel(p0: DataChannel?) {
                }

                override fun onAddTrack(p0: RtpReceiver?, p1: Array<out MediaStream>?) {
                }

                override fun onIceCandidate(p0: IceCandidate?) {
                    this@WebRTCWrapper.onLocalIceCandidate(p0)
                }

                override fun onIceConnectionReceivingChange(p0: Boolean) {
                    p0.log("${this@WebRTCWrapper}STREAM>>OnIceConnectionReceivingChange")
                }

                override fun onIceConnectionChange(p0: PeerConnection.IceConnectionState?) {
                    // A null state would throw here before the log and the hook run.
                    iceConnectionStateSubject?.onNext(p0!!)
                    p0.log("${this@WebRTCWrapper}STREAM>>onIceConnectionChange")
                    onLocalIceConnectionChange(p0)
                }

                override fun onIceGatheringChange(p0: PeerConnection.IceGatheringState?) {
                    iceGatheringStateSubject?.onNext(p0!!)
                    p0.log("${this@WebRTCWrapper}STREAM>>onIceGatheringChange")
                }

                override fun onAddStream(p0: MediaStream?) {
                    this@WebRTCWrapper.onRemoteStream(p0)
                }

                override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
                    p0.log("${this@WebRTCWrapper}STREAM>>onSignalingChange")
                    onLocalSignalingChange(p0)
                }

                override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {
                    p0.log("${this@WebRTCWrapper}STREAM>>onIceCandidatesRemoved")
                }

                override fun onRenegotiationNeeded() {
                    log("${this@WebRTCWrapper}STREAM>>RenegotiationNeeded!!!")
                    this@WebRTCWrapper.onRenegotiationNeeded()
                }
            })
        }
        // Limits the native WebRTC debug output to errors.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_ERROR)

    }

    /**
     * Closes the connection but keeps the object, so the factory and observer stay in place.
     */
    fun clear() {
        executor?.execute {
            peerConnection?.close()
            synchronized(localCandidates) { accepted = false; localCandidates.clear() }
            remoteCandidates.clear()
        }
    }


    /**
     * accepted and the subscriptions are reset at once on the caller's thread. The teardown task
     * still runs because shutdown() lets queued work finish, but any task queued afterwards is
     * discarded, so init() cannot rebuild this instance.
     */
    open fun dispose() {
        accepted = false
        disposables.clear()
        executor.execute {
            peerConnection?.close()
            peerConnection?.dispose()
            peerConnection = null
            connectionFactory?.dispose()
            connectionFactory = null
            audioDeviceModule?.release()
            audioDeviceModule = null
            eglBase.release()
        }
        executor.shutdown()
        try {
            localCandidates.clear()
            remoteCandidates.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The candidate is decided on the executor thread, so it is ordered after any queued init() or
     * clear().
     */
    fun onIceCandidate(candidate: IncommingICECandidate) {
        executor.execute {
            if (!accepted) {
                remoteCandidates.add(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate))
            } else peerConnection?.addIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate))
        }
    }


    /**
     * Remote renderers get full-screen setup and local ones preview setup. Only the most recent
     * renderer is kept, and setup exceptions are printed rather than rethrown.
     */
    open fun injectView(renderer: SurfaceViewRenderer, isRemote: Boolean) {
        try {
            this.viewRenderer = renderer
            if (isRemote)
                renderer.initFullScreenSurface(eglBase)
            else
                renderer.initPreviewSurface(eglBase)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Called from the connection observer when a remote stream is added; a no-op unless
     * overridden.
     */
    open fun onRemoteStream(mediaStream: MediaStream?) {

    }

    open fun onLocalIceCandidate(candidate: IceCandidate?) {
    }

    open fun onLocalSignalingChange(state: PeerConnection.SignalingState?) {
    }

    open fun onLocalIceConnectionChange(state: PeerConnection.IceConnectionState?) {
    }

    open fun onRenegotiationNeeded() {
    }

    /**
     * Triggered by the retry subscription; by default it only logs.
     */
    open fun retry() {
        log("STREAM>>Retry Called")
    }

    /**
     * Sets the mute state on the device module, if present, and always publishes the new state.
     */
    fun muteSpeaker(mute: Boolean = true) {
        audioDeviceModule?.setSpeakerMute(mute)
        speakerMutedSubject.onNext(mute)
    }

    /**
     * Reports CLOSED when there is no connection, for example after dispose().
     */
    val connectivityState
        get() = peerConnection?.connectionState() ?: PeerConnection.PeerConnectionState.CLOSED

    /**
     * Inverts the last published value; for example, the default false sets the speaker mute to
     * true.
     */
    fun toggleSpeaker() {
        val muted = speakerMutedSubject.value ?: true
        audioDeviceModule?.setSpeakerMute(!muted)
        speakerMutedSubject.onNext(!muted)
    }

}
