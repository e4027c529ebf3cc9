/*
 * Routes signaling messages and socket reconnects into CallEvents for the call machine. Each valid
 * transition publishes the new CallState and then performs at most one side effect, which opens,
 * feeds or closes the single PeerSession and sends messages through the signaling API. Local media
 * events go to a second machine, whose state is pushed both to the session and to
 * localCallMediaState. Each opened session gets its own event channel, read in scope and ignored
 * once another session replaces it. Remote ICE candidates are buffered in a list shared with the
 * session until its signaling state reaches STABLE.
 */
package call

import android.content.Context
import android.util.Log

import com.tinder.StateMachine
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.WebSocket

import common.coroutines.safeMain

import grtc.signaling.toIceCandidate

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

import peer.PeerConnectionEvent
import peer.PeerSession
import peer.PeerSession.DataChannelMessage

import signaling.DeclinationReason
import signaling.FinishReason
import signaling.SignalingApi
import signaling.SignalingMessageIn
import signaling.SignalingMessageOut
import signaling.UserID
import signaling.observeSignalingMessages
import signaling.send
import signaling.sendIceCandidate

/**
 * One 1:1 video call at a time: a state machine over CallState, driven by the CallEvents sent to
 * eventSink and by the call's signaling messages. Its side effects open and close the PeerSession and
 * send the call's messages. Signaling, peer connection events and state changes are handled on the
 * main thread.
 */
class GRTController(private val context: Context, private val socketClient: SignalingApi) : GRTControllerInterface {

    /**
     * Starts at Offline, so subscribers get a state at once; after that a value is pushed only
     * when a valid transition changes the state.
     */
    private val states = BehaviorSubject.createDefault<CallState>(CallState.Offline)
    private val localMedia = BehaviorSubject.createDefault(LocalMediaState())
    /**
     * Reset to defaults whenever the session is closed; the default value is what lets
     * onRemoteMedia read value!!.
     */
    private val remoteMedia = BehaviorSubject.createDefault(RemoteMediaState())
    /**
     * Both CallEvents and LocalMediaEvents arrive here, and init routes each one to its machine.
     */
    private val events = PublishSubject.create<RTCEvent>()
    private val scope = CoroutineScope(Dispatchers.safeMain)
    /**
     * Set only by open and cleared only by close; side effects that reach it with ?. do nothing
     * while no session exists.
     */
    private var session: PeerSession? = null

    /**
     * The other side's candidates are held until the session has both descriptions (signaling
     * STABLE), since a connection drops candidates that come before the remote description.
     */
    private var heldCandidates: MutableList<IceCandidate> = CopyOnWriteArrayList()
    /**
     * Becomes true when the session's signaling state reaches STABLE, and open resets it to false;
     * while it is false, onSignal buffers candidates instead of adding them.
     */
    private var described = false

    override val eventSink: Observer<RTCEvent> = events
    override val callState: Observable<CallState> = states
    override val localCallMediaState: Observable<LocalMediaState> = localMedia
    override val remoteCallMediaState: Observable<RemoteMediaState> = remoteMedia

    /**
     * Started while a call is on, so the socket stays up through it. While Offline nothing is emitted
     * and the process lifecycle decides.
     */
    override val scarletLifecycle: Observable<Lifecycle.State> =
        states.filter { it !is CallState.Offline }.map<Lifecycle.State> { Lifecycle.State.Started }

    /**
     * An event not defined for the current state gives an invalid transition, which the listener
     * below ignores; an Offer that arrives during a call, for example, changes nothing.
     */
    private val machine = StateMachine.create<CallState, CallEvent, CallSideEffect> {
        initialState(CallState.Offline)
        state<CallState.Offline> {
            on<CallEvent.Dial> {
                transitionTo(CallState.Dialing(it.callee), CallSideEffect.InitPeerConnection(it.callee, it.renderers))
            }
            on<CallEvent.Prepare> {
                // Its side effect opens the session and fires Ring at once, so Prepearing is
                // published and immediately followed by Ringing.
                transitionTo(CallState.Prepearing(it.message), CallSideEffect.InitPeerConnectionReceiver(it.message))
            }
        }
        state<CallState.Prepearing> {
            on<CallEvent.Ring> { transitionTo(CallState.Ringing(message)) }
            declinable { message.userID }
            // Before the call connects there is no start time, so a Disconnected state built from
            // here carries 0.
            ending({ message.userID }) { 0L }
        }
        state<CallState.Ringing> {
            on<CallEvent.Accept> { transitionTo(CallState.Answering(it.message)) }
            declinable { message.userID }
            ending({ message.userID }) { 0L }
        }
        state<CallState.Answering> {
            // The state stays Answering, so callState emits nothing new, but the side effect still
            // runs: renderers are set, the offer is applied and Accept is sent.
            on<CallEvent.Answer> { dontTransition(CallSideEffect.InitPeerConnectionSdp(message, it.renderers)) }
            on<CallEvent.Connect> {
                transitionTo(CallState.Connected(message.userID, it.timeStamp, it.availableCredits))
            }
            declinable { message.userID }
            ending({ message.userID }) { 0L }
        }
        state<CallState.Dialing> {
            // Connect comes from the server's CallStart and carries the call's start time and
            // available credits.
            on<CallEvent.Connect> { transitionTo(CallState.Connected(callee, it.timeStamp, it.availableCredits)) }
            declinable { callee }
            ending({ callee }) { 0L }
        }
        state<CallState.Connected> {
            // The signaling socket opened again during the call.
            on<CallEvent.Reconnect> { transitionTo(CallState.Reconnecting(counter, callTimeStamp), CallSideEffect.Ping) }
            // A call that ends after connecting reports the start time taken from its Connect
            // event.
            ending({ counter }) { callTimeStamp }
        }
        state<CallState.Reconnecting> {
            // Returns to Connected with the time and credits of the new CallStart.
            on<CallEvent.Connect> { transitionTo(CallState.Connected(callee, it.timeStamp, it.availableCredits)) }
            ending({ callee }) { timeStamp }
        }
        // No ending block here, because the side effect that led into Disconnected already closed
        // the session, so leaving needs no side effect.
        state<CallState.Disconnected> {
            // Decline is what the call screen sends when it closes unless told otherwise.
            on<CallEvent.Reset> { transitionTo(CallState.Offline) }
            on<CallEvent.Decline> { transitionTo(CallState.Offline) }
        }
        onTransition {
            // Invalid transitions are also reported to this listener; they must neither publish a
            // state nor perform anything.
            if (it !is StateMachine.Transition.Valid) return@onTransition
            // Publishing comes before perform, so observers see this state before any nested
            // transition that a side effect fires.
            if (it.toState != it.fromState) states.onNext(it.toState)
            it.sideEffect?.let(::perform)
        }
    }

    /**
     * Local camera, mic and speaker. Every change is applied to the session; turning the camera on or
     * off is also told to the other side.
     */
    private val media = StateMachine.create<LocalMediaState, LocalMediaEvent, LocalMediaSideEffect> {
        initialState(LocalMediaState())
        state<LocalMediaState> {
            on<LocalMediaEvent.ToggleAudio> { transitionTo(copy(audioEnabled = !audioEnabled)) }
            on<LocalMediaEvent.ToggleMic> { transitionTo(copy(micEnabled = !micEnabled)) }
            on<LocalMediaEvent.ToggleVideo> {
                // Inside the lambda videoEnabled still holds the old value, so the state and the
                // effect both get the new one: true becomes false, with CameraEnabled(false).
                transitionTo(copy(videoEnabled = !videoEnabled), LocalMediaSideEffect.CameraEnabled(!videoEnabled))
            }
            on<LocalMediaEvent.SwapCamera> { dontTransition(LocalMediaSideEffect.SwapCamera) }
            on<LocalMediaEvent.Reset> { transitionTo(LocalMediaState()) }
        }
        onTransition {
            if (it !is StateMachine.Transition.Valid) return@onTransition
            // Published on every valid transition, including SwapCamera, which keeps the same
            // state.
            localMedia.onNext(it.toState)
            // Without a session the change lives only in this machine; open applies media.state to
            // each new session.
            session?.setMediaState(it.toState)
            when (val effect = it.sideEffect) {
                LocalMediaSideEffect.SwapCamera -> session?.swapCamera()
                is LocalMediaSideEffect.CameraEnabled ->
                    session?.sendDataChannelMessage(DataChannelMessage.VideoEnabled(effect.enabled))
                null -> Unit
            }
        }
    }

    init {
        // An error only gets printed, and it ends this subscription, so later events would no
        // longer reach either machine.
        events.subscribe({
            when (it) {
                is CallEvent -> machine.transition(it)
                is LocalMediaEvent -> media.transition(it)
            }
        }, { it.printStackTrace() })
        socketClient.observeSignalingMessages().subscribe({ onSignal(it) }, { it.printStackTrace() })
        // Every socket open, the first one included, fires Reconnect, which is valid only in
        // Connected and ignored in every other state.
        socketClient.socketEvent()
            .filter { it is WebSocket.Event.OnConnectionOpened<*> }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ machine.transition(CallEvent.Reconnect) }, { it.printStackTrace() })
    }

    override fun initLocalVideoSurface() {
        session?.initLocalVideoCapturer()
    }

    override fun enableReceiving(userId: String) {
        socketClient.send(SignalingMessageOut.ReceivingEnabled(userID = UserID(userId)))
    }

    private fun onSignal(message: SignalingMessageIn) {
        // An Answer is applied only while Dialing, since only the caller created an offer; a
        // Decline without a reason is reported as DECLINED.
        when (message) {
            is SignalingMessageIn.Offer -> machine.transition(CallEvent.Prepare(message))
            is SignalingMessageIn.Answer -> if (machine.state is CallState.Dialing) session?.setRemoteAnswer(message.sdp)
            is SignalingMessageIn.Candidate -> message.candidate.run {
                val candidate = IceCandidate(sdpMid, sdpMLineIndex, sdp)
                // Until the remote description is set, candidates go to the list shared with the
                // session.
                if (described) session?.addIceCandidate(candidate) else heldCandidates.add(candidate)
            }
            is SignalingMessageIn.Decline ->
                machine.transition(CallEvent.Disconnect((message.declinationReason ?: DeclinationReason.DECLINED).name))
            is SignalingMessageIn.CallStart -> machine.transition(CallEvent.Connect(message.timestamp, message.availableCredits))
            is SignalingMessageIn.FinishCall -> machine.transition(CallEvent.Finish(message.finishReason))
            else -> Unit
        }
    }

    private fun perform(effect: CallSideEffect) {
        when (effect) {
            is CallSideEffect.InitPeerConnection -> open(effect.id).apply {
                setRenderers(effect.renderers)
                initDataChannel(::onRemoteMedia, ::onDataChannelState)
                createOffer()
            }
            is CallSideEffect.InitPeerConnectionReceiver -> {
                open(effect.message.userID)
                // A nested transition from inside the listener; it moves Prepearing to Ringing
                // once the session exists.
                machine.transition(CallEvent.Ring)
            }
            is CallSideEffect.InitPeerConnectionSdp -> {
                session?.apply {
                    setRenderers(effect.renderers)
                    // A missing sdp leaves the session without a remote description, but Accept is
                    // still sent.
                    effect.message.sdp?.let { setRemoteOffer(it) }
                }
                socketClient.send(SignalingMessageOut.Accept(userID = effect.message.userID))
            }
            is CallSideEffect.DeclineIncomingCall -> {
                // After the decline is sent the session is closed, so the state returns to Offline
                // with nothing left open.
                socketClient.send(SignalingMessageOut.Decline(effect.id, DeclinationReason.DECLINED.value))
                close()
            }
            is CallSideEffect.HangUpConnection -> {
                // The server gets the reason first, then Done for the peer, and only then is the
                // session closed.
                socketClient.send(SignalingMessageOut.FinishCall(finishReason = effect.finishReason.value))
                socketClient.send(SignalingMessageOut.Done(userID = effect.id))
                close()
            }
            // Finish came from the server and Disconnect from the other side, so nothing is sent
            // back; the session is only closed.
            CallSideEffect.Finish, CallSideEffect.DisposePeerConnection -> close()
            CallSideEffect.Ping -> socketClient.send(SignalingMessageOut.Ping())
            is CallSideEffect.Log -> Log.d(javaClass.simpleName, effect.value)
        }
    }

    private fun open(peer: UserID): PeerSession {
        // Unlimited capacity, so the session never waits when it reports events faster than the
        // loop below reads them.
        val connectionEvents = Channel<PeerConnectionEvent>(Channel.UNLIMITED)
        // Each session gets a fresh list, so candidates buffered for an earlier call cannot reach
        // this one; the session receives the same list as remoteCandidates.
        heldCandidates = CopyOnWriteArrayList()
        described = false
        val opened = PeerSession(
            context, connectionEvents, scope,
            callUserId = peer,
            remoteCandidates = heldCandidates,
            sendSignal = { socketClient.send(it) }
        )
        // Carries over the camera, mic and speaker settings chosen before the call.
        opened.setMediaState(media.state)
        session = opened
        // Events of a session closed meanwhile are dropped.
        scope.launch { for (event in connectionEvents) if (session === opened) onConnectionEvent(opened, event) }
        return opened
    }

    private fun close() {
        // Dispose first, then drop the reference; from then on the collector in open stops
        // handling this session's events.
        session?.dispose()
        session = null
        // Remote camera flags return to defaults, so the next call does not start with the old
        // peer's state.
        remoteMedia.onNext(RemoteMediaState())
    }

    private fun onConnectionEvent(opened: PeerSession, event: PeerConnectionEvent) {
        // New local candidates go to the session's peer, STABLE flushes the held remote
        // candidates, and an ICE failure ends the call as a local hang-up.
        when (event) {
            is PeerConnectionEvent.NewIceCandidate ->
                socketClient.sendIceCandidate(opened.callUserId, event.candidate.toIceCandidate())
            is PeerConnectionEvent.SignalingChange -> if (event.state == PeerConnection.SignalingState.STABLE) {
                described = true
                // Added to opened, because this event belongs to it; clear empties the list the
                // session shares.
                heldCandidates.forEach(opened::addIceCandidate)
                heldCandidates.clear()
            }
            is PeerConnectionEvent.DataChannel ->
                opened.setDataChannel(event.dataChannel, ::onRemoteMedia, ::onDataChannelState)
            is PeerConnectionEvent.IceConnectionChange ->
                if (event.state == PeerConnection.IceConnectionState.FAILED) {
                    // Valid in every state built with ending; in Offline and Disconnected it is
                    // ignored.
                    machine.transition(CallEvent.Hangup(FinishReason.RECONNECTION_FAILURE))
                }
            else -> Unit
        }
    }

    private fun onRemoteMedia(message: DataChannelMessage) {
        val remote = remoteMedia.value!!
        remoteMedia.onNext(
            when (message) {
                is DataChannelMessage.VideoEnabled -> remote.copy(cameraEnabled = message.state)
                is DataChannelMessage.VideoPaused -> remote.copy(cameraPaused = message.state)
            }
        )
    }

    /**
     * Once the data channel is open, the other side learns whether this camera is on.
     */
    private fun onDataChannelState(state: DataChannel.State) {
        if (state == DataChannel.State.OPEN) {
            session?.sendDataChannelMessage(DataChannelMessage.VideoEnabled(localMedia.value!!.videoEnabled))
        }
    }

    /**
     * The caller's or the callee's own refusal before the call starts: the other side is told and the
     * session closed.
     */
    private fun <S : CallState> StateMachine.GraphBuilder<CallState, CallEvent, CallSideEffect>.StateDefinitionBuilder<S>.declinable(
        peer: S.() -> UserID
    ) {
        on<CallEvent.Decline> { transitionTo(CallState.Offline, CallSideEffect.DeclineIncomingCall(peer())) }
    }

    /**
     * How a call ends from any state but Offline: finished by the server, declined by the other side
     * (Disconnect), hung up here, or reset.
     */
    private fun <S : CallState> StateMachine.GraphBuilder<CallState, CallEvent, CallSideEffect>.StateDefinitionBuilder<S>.ending(
        peer: S.() -> UserID,
        since: S.() -> Long
    ) {
        on<CallEvent.Finish> {
            // The server ended the call, so the side effect only closes the session.
            transitionTo(CallState.Disconnected(peer(), it.reason.name, since()), CallSideEffect.Finish)
        }
        on<CallEvent.Disconnect> {
            transitionTo(CallState.Disconnected(peer(), it.cause, since()), CallSideEffect.DisposePeerConnection)
        }
        on<CallEvent.Hangup> {
            // Only a local hang-up tells the server, with the same reason that is stored in the
            // state.
            transitionTo(CallState.Disconnected(peer(), it.reason.name, since()), CallSideEffect.HangUpConnection(peer(), it.reason))
        }
        on<CallEvent.Reset> { transitionTo(CallState.Offline, CallSideEffect.DisposePeerConnection) }
    }
}
