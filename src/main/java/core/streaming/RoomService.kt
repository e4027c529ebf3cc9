/*
 * Runs one streaming room over the shared signalling socket: it joins the room, sends each
 * incoming signalling message to the presenter or viewer WebRTC wrapper it belongs to, and passes
 * chat, notifications and room updates on to the app state. It also exposes filtered message
 * streams for observers. Viewer wrappers live in a map keyed by connection id, which is
 * republished through a BehaviorSubject after each add or removal. The presenter wrapper exists
 * only after startStream. A 404 error triggers a rejoin only after joinRoom has published a join
 * type. dispose releases the wrappers, sends a leave message and clears the subscriptions made in
 * init.
 */
package core.streaming

import android.content.Context

import call.CallState

import common.extensions.log

import core.App
import core.RoomsMsg
import core.World
import core.streamingSocketClient
import core.streaming.rtcWrapper.PresenterRTCWrapper
import core.streaming.rtcWrapper.ViewerRTCWrapper
import core.streaming.streaming.send
import core.streaming.streaming.messages.ChatInMessage
import core.streaming.streaming.messages.ChatMessage
import core.streaming.streaming.messages.ClearRoomChatMessage
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.ErrorMessage
import core.streaming.streaming.messages.IceCandidateInMessage
import core.streaming.streaming.messages.JoinMessage
import core.streaming.streaming.messages.JoinType
import core.streaming.streaming.messages.JoinedMessage
import core.streaming.streaming.messages.LeaveMessage
import core.streaming.streaming.messages.MuteMessage
import core.streaming.streaming.messages.MuteRequestMessage
import core.streaming.streaming.messages.NotificationMessage
import core.streaming.streaming.messages.NotificationOutData
import core.streaming.streaming.messages.NotificationOutMessage
import core.streaming.streaming.messages.PauseInMessage
import core.streaming.streaming.messages.ReadyMessage
import core.streaming.streaming.messages.RejectedMessage
import core.streaming.streaming.messages.ResumeInMessage
import core.streaming.streaming.messages.RoomUpdateData
import core.streaming.streaming.messages.RoomUpdateStatsData
import core.streaming.streaming.messages.RoomUpdateStatsItem
import core.streaming.streaming.messages.UpdateMessage
import core.streaming.streaming.messages.WatchMessageIn

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlin.math.floor
import kotlin.math.roundToLong

import org.webrtc.SessionDescription

class RoomService(val context: Context, val state: App, val roomNumber: Long, val presenting: Boolean) {
    /**
     * Holds the rejoin and message-routing subscriptions made in init. dispose clears them, and
     * the filtered message streams below are not tracked here.
     */
    val disposable = CompositeDisposable()

    /**
     * Viewer wrappers keyed by connection id. Where a notification or disconnectViewer gives no
     * id, the key "1" is used instead.
     */
    val viewerRTCs = mutableMapOf<String, ViewerRTCWrapper>()
    /**
     * addRTC and disconnectViewer emit the mutable map object itself, so subscribers hold a live
     * view of its entries rather than a snapshot.
     */
    val viewerRTCsSubject: BehaviorSubject<Map<String, ViewerRTCWrapper>> = BehaviorSubject.createDefault(emptyMap())
    /**
     * Has no initial value, so subscribers receive nothing until startStream emits a wrapper.
     */
    val presenterRTCSubject: BehaviorSubject<PresenterRTCWrapper> = BehaviorSubject.create()
    var presenterRTC: PresenterRTCWrapper? = null
    /**
     * A PublishSubject keeps no history, but the withLatestFrom in init subscribes at
     * construction, before any joinRoom call, so it sees every join type.
     */
    val joinTypeSubject = PublishSubject.create<JoinType>()
    val rejoinSubject = PublishSubject.create<Unit>()

    /**
     * Wrappers are released before the leave message is sent. The socket subscriptions are cleared
     * last, so messages arriving in between are still routed.
     */
    fun dispose() {
        viewerRTCs.values.forEach { it.dispose() }
        presenterRTC?.dispose()
        streamingSocketClient.send(LeaveMessage())
        disposable.clear()
    }

    init {
        // withLatestFrom discards rejoin signals until a join type has been published. A rejoin
        // resends the last type without the ref user id that joinRoom sent.
        disposable.addAll(
                rejoinSubject.withLatestFrom(joinTypeSubject).subscribe { (_, type) ->
                    streamingSocketClient.sendSignalMessage(JoinMessage(room = roomNumber, joinType = type))
                },

                streamingSocketClient.observeMessages().subscribe { message ->
                    log(message, "STREAM>>MessageIn")
                    // Routing rule for answers and pauses: the viewer whose key equals the
                    // message's connection id, else the first viewer in insertion order, else
                    // nothing when the map is empty.
                    when (message) {
                        is WatchMessageIn -> {
                            (message.connectionId?.let { connectionId -> viewerRTCs[connectionId] }
                                    ?: viewerRTCs.values.firstOrNull())?.onWatch(SessionDescription(SessionDescription.Type.ANSWER, message.sdpAnswer))
                        }
                        is IceCandidateInMessage -> {
                            log(message, "IceCandidateReceived")

                            // Matching viewer first, then the presenter, then any viewer
                            message.connectionId?.let { connectionId -> viewerRTCs[connectionId] }?.onIceCandidate(message.candidate)
                                    ?: presenterRTC?.onIceCandidate(message.candidate)
                                    ?: viewerRTCs.values.firstOrNull()?.onIceCandidate(message.candidate)
                        }
                        is ResumeInMessage -> {
                            log(message, "ResumeMessage")
                            // Only the presenter takes resume answers. Before startStream the
                            // message is dropped.
                            presenterRTC?.onResume(SessionDescription(SessionDescription.Type.ANSWER, message.sdpAnswer))
                        }
                        is ChatInMessage -> state.send(RoomsMsg.RoomMessageReceived(message))
                        is ClearRoomChatMessage -> state.send(RoomsMsg.RoomMessageReceived(message))
                        is MuteRequestMessage -> {
                            // A server mute request mutes the local microphone and, through
                            // muteMicrophone, tells the room that presenter audio is off.
                            muteMicrophone(true)
                        }
                        is NotificationMessage -> when (message.notificationType) {
                            "tip" -> state.send(RoomsMsg.RoomMessageReceived(message))

                            "join",
                            "leave" -> state.send(RoomsMsg.RoomMessageReceived(message))

                            "presenterVideo" -> {
                                // A missing connection id falls back to key "1", and a missing
                                // enabled flag counts as disabled. An unknown key is ignored.
                                viewerRTCs[message.data?.connectionId ?: "1"]?.presenterVideo?.onNext(message.data?.enabled ?: false)
                            }

                            "presenterAudio" -> {
                                viewerRTCs[message.data?.connectionId ?: "1"]?.setMicEnabled(message.data?.enabled ?: false)
                            }

                            "challenge" -> {
                                state.send(RoomsMsg.RoomMessageReceived(message))
                            }

                            "challengeRejected" -> {
                                state.send(RoomsMsg.RoomMessageReceived(message))
                            }
                        }
                        is PauseInMessage -> {
                            (message.connectionId?.let { connectionId -> viewerRTCs[connectionId] }
                                    ?: viewerRTCs.values.firstOrNull())?.onPause(ViewerRTCWrapper.PauseState.byValue(message.reason))
                        }
                        is ErrorMessage -> {
                            // Only code 404 is acted on: it replays the join through
                            // rejoinSubject. Other error codes are dropped.
                            when (message.code) {
                                404L -> rejoinSubject.onNext(Unit)
                            }
                        }
                        is UpdateMessage -> state.send(RoomsMsg.RoomMessageReceived(message))
                    }
                }
        )
    }

    /**
     * These DISCONNECT pauses are also handled in init, which pauses the matching viewer. Each
     * subscriber here subscribes to the socket stream separately.
     */
    val leavesMessages: Observable<PauseInMessage> = streamingSocketClient.observeMessages()
            .filter { it is PauseInMessage && it.reason == "DISCONNECT" }
            .map { it as PauseInMessage }

    /**
     * The type is published before sending, so a later 404 rejoin reuses it.
     */
    fun joinRoom(type: JoinType, refUserId: Long? = null) {
        joinTypeSubject.onNext(type)
        streamingSocketClient.sendSignalMessage(
                JoinMessage(room = roomNumber, joinType = type, ref = refUserId))
    }

    fun rebindSinks() {
        viewerRTCs.values.forEach { it.remoteRenderers() }
    }

    /**
     * A null id maps to "1". An id with no entry changes nothing, but the map is still re-emitted.
     */
    fun disconnectViewer(connectionId: String?) {
        viewerRTCs[connectionId ?: "1"]?.dispose()
        viewerRTCs.remove(connectionId ?: "1")
        viewerRTCsSubject.onNext(viewerRTCs)
    }

    fun startStream() {
        // Each call builds a new wrapper and makes it the target for resume answers, unmatched ICE
        // candidates and microphone muting.
        PresenterRTCWrapper(context, roomNumber).let {
            presenterRTCSubject.onNext(it)
            presenterRTC = it
        }
    }

    fun sendChatMessage(message: String) {
        streamingSocketClient.send(ChatMessage(message = message))
    }

    fun sendMuteMessage(connectionId: String) {
        streamingSocketClient.send(MuteMessage(connectionId = connectionId))
    }

    /**
     * Applies the same flag to every viewer. An empty map does nothing.
     */
    fun muteSpeakers(mute: Boolean) {
        viewerRTCs.values.forEach { it.muteSpeaker(mute) }
    }

    fun muteSpeaker(connectionId: String, mute: Boolean) {
        viewerRTCs[connectionId]?.muteSpeaker(mute)
    }

    fun toggleSpeaker(connectionId: String) {
        viewerRTCs[connectionId]?.toggleSpeaker()
    }

    /**
     * With no presenter, nothing is muted and no notification is sent. Otherwise the flag sent is
     * the inverse, so mute = true sends enabled = false.
     */
    fun muteMicrophone(mute: Boolean) {
        presenterRTC?.let { presenterRTC ->
            presenterRTC.muteMicrophone(mute)
            streamingSocketClient.sendSignalMessage(NotificationOutMessage(notificationType = "presenterAudio", data = NotificationOutData(enabled = !mute)))
        }
    }

    /**
     * Re-emits the map so that viewerRTCsSubject observers see the new or replaced entry.
     */
    fun addRTC(connectionId: String, RTCWrapper: ViewerRTCWrapper) {
        viewerRTCs[connectionId] = RTCWrapper
        viewerRTCsSubject.onNext(viewerRTCs)
    }

    fun unmuteAllSpeakers() {
        viewerRTCs.values.forEach {
            it.muteSpeaker(false)
        }
    }

    fun muteAllSpeakers() {
        viewerRTCs.values.forEach {
            it.muteSpeaker(true)
        }
    }

    /**
     * Each subscriber gets its own subscription to the socket message stream.
     */
    val readyMessage = streamingSocketClient.observeMessages()
            .filter { it is ReadyMessage }
            .map { it as ReadyMessage }

    /**
     * A burst of joined messages less than 100 ms apart yields only the last one, 100 ms after the
     * burst ends.
     */
    val joinedMessage = streamingSocketClient.observeMessages()
            .filter { it is JoinedMessage }
            .debounce(100, TimeUnit.MILLISECONDS)

    /**
     * Emits rejected messages typed as the general message type, since there is no cast.
     */
    val rejectedMessage = streamingSocketClient.observeMessages()
            .filter { it is RejectedMessage }

    val clearChatMessage = streamingSocketClient.observeMessages()
            .filter { it is ClearRoomChatMessage }

    val creditBattleMessage = streamingSocketClient.observeMessages()
            .filter { it is CreditBattleMessage }

    /**
     * Passes on only call states of the Answering kind from the call controller.
     */
    val incommingCalls = state.callService.callController.callState.filter { it is CallState.Answering }

    /**
     * An answered call takes the microphone and the sound: the stream goes quiet while it lasts.
     */
    fun dispatchIncomingCall(call: CallState) {
        muteMicrophone(true)
        muteAllSpeakers()
    }

    val tipsReceived = streamingSocketClient.observeMessages()
            .filter { it is NotificationMessage && it.notificationType == "tip" }
            .map { it as NotificationMessage }

    /**
     * Every update is expected to carry a room: a null room throws in map and ends this stream
     * with an error. share lets all subscribers use one upstream subscription while any remain.
     */
    val roomSubject: Observable<RoomUpdateData> = streamingSocketClient.observeMessages()
            .filter { it is UpdateMessage }
            .map { (it as UpdateMessage).room!! }
            .share()

    /**
     * An update without stats maps to two zero-filled items, so subscribers always get a value.
     */
    val statsSubject: Observable<RoomUpdateStatsData> = streamingSocketClient.observeMessages()
            .filter { it is UpdateMessage }
            .map { (it as UpdateMessage).stats ?: RoomUpdateStatsData(RoomUpdateStatsItem(0, 0, 0), RoomUpdateStatsItem(0, 0, 0)) }
            .share()

    // Total streamed seconds; sessions without a duration count up to now
    val streamedTimeSubject: Observable<Long> = Observable.interval(1, TimeUnit.SECONDS)
            .withLatestFrom(roomSubject)
            .map { (_, room) ->
                (room.sessions?.map { session -> session.duration?.roundToLong()
                        ?: floor((World().date().time - session.start.time) / 1000.0).toLong()
                } ?: emptyList())
                        .ifEmpty { listOf(0L) }
                        .reduce { acc, l -> acc + l }
            }
}
