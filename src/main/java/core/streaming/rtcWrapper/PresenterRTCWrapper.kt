/*
 * Runs the presenter side of a WebRTC stream by capturing the local microphone and camera into
 * tracks on the peer connection inherited from WebRTCWrapper. It creates offers with ICE restart
 * and sends each one as a ResumeMessage over the streaming socket. The answer comes back through
 * onResume, which applies it as the remote description. Local ICE candidates are queued in
 * localCandidates until onResume sets accepted under a lock on that list and flushes them. Remote
 * candidates buffered in remoteCandidates are added only after the answer is applied. Media setup,
 * offers, answers, retry cleanup and dispose cleanup are posted as tasks to the shared executor.
 */
package core.streaming.rtcWrapper

import android.content.Context
import android.util.Log

import common.extensions.log
import common.extensions.runOnUi
import common.webrtc.CameraOrientation
import common.webrtc.createCameraCapturer
import common.webrtc.switchCamera

import core.streamingSocketClient
import core.streaming.streaming.send
import core.streaming.streaming.messages.IceCandidateMessage
import core.streaming.streaming.messages.ResumeMessage

import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.runBlocking

import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

import peer.createOffer
import peer.setLocalSDP
import peer.setRemoteSDP

import signaling.StreamingICECandidate

class PresenterRTCWrapper(ctx: Context,
                          override val room: Long): WebRTCWrapper(ctx.applicationContext, room) {
    /**
     * ICE connection state changes are ignored on the presenter side.
     */
    override fun onLocalIceConnectionChange(state: PeerConnection.IceConnectionState?) {}

    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var localVideoCapturer: CameraVideoCapturer? = null
    private var surfaceHelper: SurfaceTextureHelper? = null
    /**
     * Decides which camera init opens and whether the renderer mirrors the picture; the
     * switchCamera callback updates it.
     */
    var orientation: CameraOrientation = CameraOrientation.FRONT
    /**
     * Set while a camera switch is in flight so that a second switchCamera call returns early; the
     * switch callback clears it.
     */
    var cameraSwitchLock = false
    /**
     * Kept apart from the track so init can reapply the mute state when it builds a new audio
     * track, for example after retry.
     */
    var muted = false


    /**
     * Starts at false, and each new subscriber gets the current mute state at once; muteMicrophone
     * pushes every change.
     */
    val micMutedSubject = BehaviorSubject.createDefault(false)

    override fun onLocalIceCandidate(candidate: IceCandidate?) {
        candidate?.let{
            // Candidates gathered before the answer is accepted are queued and sent in onResume
            synchronized(localCandidates) {
            // The accepted check and the queueing share the lock that onResume uses to set
            // accepted and flush the queue. Without it, a candidate could be queued just after the
            // flush and never be sent.
            if(!this.accepted) localCandidates.add(it)
            else {
                streamingSocketClient.send(IceCandidateMessage(
                    candidate = StreamingICECandidate(it.sdp, it.sdpMLineIndex, it.sdpMid))
                )
            }
            }
        }
    }

    override fun onRemoteStream(mediaStream: MediaStream?) {
        super.onRemoteStream(mediaStream)
        // The picture is mirrored only for the front camera, and switchCamera keeps this in step.
        this.viewRenderer?.setMirror(orientation == CameraOrientation.FRONT)
    }

    override fun onLocalSignalingChange(signalingState: PeerConnection.SignalingState?) {
        signalingState?.log("SignalingChange")
    }

    override fun init() {
        super.init()
        this.executor.execute {
            // connectionFactory and peerConnection are null-checked, so if either is unset the
            // tracks are skipped without an error.
            val audioSource = this.connectionFactory?.createAudioSource(MediaConstraints())
            localAudioTrack = this.connectionFactory?.createAudioTrack("ARDAMSa0", audioSource)
            // A mute set before init or retry carries over to the new track.
            localAudioTrack?.setEnabled(!this.muted)
            peerConnection?.addTrack(localAudioTrack)
            localVideoCapturer = this.context.createCameraCapturer(orientation == CameraOrientation.FRONT)
            addVideoTrack(context)
        }
    }

    fun addVideoTrack(context: Context){
        // Disposes any previous helper, so that repeated calls do not leave old capture threads
        // running.
        this.surfaceHelper?.dispose()
        val surfaceHelper = SurfaceTextureHelper.create("CaptureThread",  this.eglBase.eglBaseContext)
        this.surfaceHelper = surfaceHelper
        // Nothing below runs if createCameraCapturer gave no capturer.
        this.localVideoCapturer?.let{
            val videoSource = this.connectionFactory?.createVideoSource(it.isScreencast)
            // The capturerObserver feeds frames from the capturer into the video source behind the
            // track.
            it.initialize(surfaceHelper, context, videoSource?.capturerObserver)
            localVideoTrack = connectionFactory?.createVideoTrack("ARDAMSv0", videoSource)
            localVideoTrack?.setEnabled(true)
            this.viewRenderer?.let{
                this.localVideoTrack?.addSink(it)
            }
            this.peerConnection?.addTrack(localVideoTrack)
            // Capture is started on the UI thread rather than on the executor.
            context.runOnUi { initLocalVideoCapturer() }
        }
    }

    override fun injectView(renderer: SurfaceViewRenderer, isRemote: Boolean) {
        super.injectView(renderer, isRemote)
        // Covers the case where the view arrives after the track exists; if the track is not built
        // yet, addVideoTrack and initLocalVideoCapturer attach it later.
        this.viewRenderer?.let{
            this.localVideoTrack?.addSink(it)
        }
    }

    fun initLocalVideoCapturer(){
        this.localVideoCapturer?.let{
            // Requests 1280x720 at 30 frames per second.
            it.startCapture(1280, 720 ,30)
            this.viewRenderer?.let {
                localVideoTrack?.addSink(it)
            }
        }
    }

    override fun onRenegotiationNeeded() {
        super.onRenegotiationNeeded()
        // Each renegotiation produces a fresh offer and a new ResumeMessage.
        createOffer()
    }

    fun createOffer() {
        this.executor.execute {
            runBlocking {
                // Exits without sending anything if there is no peer connection or if createOffer
                // returns null.
                val pc = peerConnection ?: return@runBlocking
                val mediaConstraints = MediaConstraints()
                mediaConstraints.optional.add(MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"))
                mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
                // IceRestart makes each offer gather new candidates, which the accepted gate then
                // holds back until the answer arrives.
                mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
                val sdp = pc.createOffer(mediaConstraints) ?: return@runBlocking
                // The offer becomes the local description before it is sent, so the answer in
                // onResume has something to match.
                peerConnection?.setLocalSDP(sdp)
                streamingSocketClient.send(
                    ResumeMessage(room = room, sdpOffer = sdp.description)
                )
            }
        }
    }

    fun onResume(answer: SessionDescription){
        executor.execute {
           runBlocking{
                // A STABLE state means no offer is outstanding, so a late or duplicate answer is
                // dropped and the queued candidates stay queued.
                if(peerConnection?.signalingState() == PeerConnection.SignalingState.STABLE) return@runBlocking
                peerConnection?.setRemoteSDP(answer)
                synchronized(localCandidates) {
                // From here on, onLocalIceCandidate sends new candidates directly instead of
                // queueing them.
                accepted = true
                for (candidate in localCandidates) {
                    streamingSocketClient.send(IceCandidateMessage(
                        candidate = StreamingICECandidate(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid))
                    )
                }
                localCandidates.clear()
                }
                for (candidate in remoteCandidates) {
                    // WebRTC accepts remote candidates only after a remote description is set,
                    // which is why this loop runs after setRemoteSDP; if peerConnection is null,
                    // the candidate is skipped.
                    peerConnection?.addIceCandidate(candidate) ?: continue
                }
                this@PresenterRTCWrapper.remoteCandidates.clear()
            }
        }
    }

    override fun retry() {
        // The old capturer goes before init() disposes the factory its video source came from.
        this.executor.execute { localVideoCapturer?.dispose() }
        clear()
        // Builds new audio and video tracks and a new capturer, using the current orientation and
        // muted values.
        this.init()
        super.retry()
    }

    override fun dispose() {
        // On the executor, after a pending init made the capturer and before super disposes the
        // factory. Failures while stopping capture are caught so super.dispose still runs.
        this.executor.execute { try{
            this.localVideoCapturer?.stopCapture()
            this.localVideoCapturer?.dispose()
            this.surfaceHelper?.dispose()
            this.surfaceHelper = null
            this.localAudioTrack = null
            Log.e("Capturer", "Setting to null")
            this.localVideoCapturer = null
            this.localVideoTrack = null
        }catch (ex: Exception){
            ex.printStackTrace()
        } }
        super.dispose()
    }

    fun switchCamera(){
        // Ignores the request while an earlier switch has not called back.
        if(cameraSwitchLock) return
        this.localVideoCapturer?.let {
            cameraSwitchLock = true
            // The callback receives the orientation now in use, which is stored and applied to
            // mirroring.
            it.switchCamera(this.orientation){ orientationChanged ->
                cameraSwitchLock = false
                orientation = orientationChanged
                this.viewRenderer?.setMirror(orientationChanged ==  CameraOrientation.FRONT)
            }
        }
    }

    /**
     * Mutes at two levels, the audio device module's microphone and the track's enabled flag. It
     * also stores the value so init reapplies it, and publishes it to micMutedSubject.
     */
    fun muteMicrophone(mute: Boolean = true){
        this.muted = mute
        this@PresenterRTCWrapper.micMutedSubject.onNext(mute)
        audioDeviceModule?.setMicrophoneMute(mute)
        localAudioTrack?.setEnabled(!mute)
    }

    override fun toString(): String {
        return  "PresenterRTCWrapper($room)>>"
    }
}
