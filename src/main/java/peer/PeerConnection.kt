/*
 * Sets up WebRTC on Android: a one-time library initialization from a Context, a factory that uses
 * EGL-backed video codecs and a supplied audio module, a list of ICE servers, and suspend wrappers
 * that turn SdpObserver callbacks into coroutine results. WebRTC requires the initialization to
 * run before the factory is built. In the usual offer/answer order, the caller runs createOffer,
 * setLocalSDP and then setRemoteSDP with the reply, and the answerer runs setRemoteSDP,
 * createAnswer and then setLocalSDP. Each wrapper suspends until its observer fires, returns on
 * the expected callback and throws on the others.
 */
package peer

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.audio.AudioDeviceModule
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Call this once per process, before createPeerConnectionFactory; by default it also turns on
 * WebRTC's internal tracer.
 */
fun Context.initPeerConnectionFatory(enableTrace: Boolean = true) {
    PeerConnectionFactory.initialize(
        PeerConnectionFactory.InitializationOptions.builder(this)
            .setEnableInternalTracer(enableTrace)
            .createInitializationOptions()
    )
}

fun createPeerConnectionFactory(
    eglBase: EglBase,
    audioDeviceModule: AudioDeviceModule,
): PeerConnectionFactory {
    // The two true flags on DefaultVideoEncoderFactory enable the Intel VP8 encoder and H.264 High
    // Profile. Both codec factories share the EGL context, so they can work on the same GL
    // textures as the renderers built from eglBase.
    return PeerConnectionFactory.builder()
        .setVideoEncoderFactory(DefaultVideoEncoderFactory(
            eglBase.eglBaseContext,
            true,
            true))
        .setVideoDecoderFactory(
            DefaultVideoDecoderFactory(eglBase.eglBaseContext)
        )
        .setOptions(PeerConnectionFactory.Options())
        .setAudioDeviceModule(audioDeviceModule)
        .createPeerConnectionFactory()
        .apply {
            // This asks the factory to print stack traces of its internal threads, which helps
            // when debugging native stalls.
            printInternalStackTraces(true)
        }
}

/**
 * STUN entries come first and require a valid TLS certificate; TURN entries follow in
 * turnServers order.
 */
fun getIceServers(): List<PeerConnection.IceServer> {
    // If stunServers is empty, the result holds only TURN entries.
    return stunServers.asSequence()
        .map {
            // Each stunServers element becomes one IceServer of its own.
            PeerConnection.IceServer.builder(it)
        }
        .map {
            it.setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
        }
        .map { it.createIceServer() }
        .toList() + turnServers.map { it.toIceServer() }
}

/**
 * Only onCreateSuccess returns a value. Set callbacks are not expected for a create call, so they
 * fail the coroutine with IllegalStateException.
 */
suspend fun PeerConnection.createOffer(mediaConstraints: MediaConstraints): SessionDescription =
    suspendCancellableCoroutine { cont ->
        this.createOffer(
            object : SdpObserver {
                override fun onCreateSuccess(sessionDescription: SessionDescription) {
                    cont.resume(sessionDescription)
                }

                override fun onCreateFailure(message: String?) {
                    // The message may be null, which gives a RuntimeException with no message.
                    cont.resumeWithException(RuntimeException(message))
                }

                override fun onSetSuccess() {
                    cont.resumeWithException(IllegalStateException("Set success when awaiting create success"))
                }

                override fun onSetFailure(message: String?) {
                    cont.resumeWithException(IllegalStateException("Set failure when awaiting create failure"))
                }
            }, mediaConstraints
        )
    }

/**
 * WebRTC produces an answer only after a remote offer has been applied, so run setRemoteSDP before
 * this.
 */
suspend fun PeerConnection.createAnswer(mediaConstraints: MediaConstraints): SessionDescription =
    suspendCancellableCoroutine { cont ->
        this.createAnswer(
            object : SdpObserver {
                override fun onCreateSuccess(sessionDescription: SessionDescription) {
                    cont.resume(sessionDescription)
                }

                override fun onCreateFailure(message: String?) {
                    cont.resumeWithException(RuntimeException(message))
                }

                override fun onSetSuccess() {
                    cont.resumeWithException(IllegalStateException("Set success when awaiting create success"))
                }

                override fun onSetFailure(message: String?) {
                    cont.resumeWithException(IllegalStateException("Set failure when awaiting create failure"))
                }

            }, mediaConstraints
        )
    }

/**
 * This returns Unit once the local description is applied. Because create callbacks are not
 * expected here, they fail the coroutine.
 */
suspend fun PeerConnection.setLocalSDP(sdp: SessionDescription) =
    suspendCancellableCoroutine { cont ->
        setLocalDescription(
            object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    cont.resumeWithException(IllegalStateException("Create success when awaiting set success"))
                }

                override fun onCreateFailure(s: String?) {
                    cont.resumeWithException(IllegalStateException("Create failure when awaiting set failure"))
                }

                override fun onSetSuccess() {
                    cont.resume(Unit)
                }

                override fun onSetFailure(s: String?) {
                    // Errors from the native layer arrive only as strings, so they are wrapped in
                    // a RuntimeException.
                    cont.resumeWithException(RuntimeException(s))
                }
            }, sdp
        )
    }

/**
 * This has the same contract as setLocalSDP, but it applies the peer's description.
 */
suspend fun PeerConnection.setRemoteSDP(sdp: SessionDescription) =
    suspendCancellableCoroutine { cont ->
        setRemoteDescription(
            object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    cont.resumeWithException(IllegalStateException("Create success when awaiting set success"))
                }

                override fun onCreateFailure(s: String?) {
                    cont.resumeWithException(IllegalStateException("Create failure when awaiting set failure"))
                }

                override fun onSetSuccess() {
                    cont.resume(Unit)
                }

                override fun onSetFailure(s: String?) {
                    cont.resumeWithException(RuntimeException(s))
                }
            }, sdp
        )
    }
