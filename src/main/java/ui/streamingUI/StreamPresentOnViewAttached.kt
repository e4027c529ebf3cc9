/*
 * Sets up a presenter's live-stream screen once its view is attached. It picks the speaker route,
 * fits the top inset to the status bar and requests the room. It then pairs many Observables, from
 * RoomService, the shared view state and view clicks, each with a binder through the Attached
 * receiver's bind. Two local subjects carry challenge-recording playback state: the playback
 * binding is handed both, and the close dialog reads their merged value. joinRoom runs only after
 * every binding is in place.
 */
package ui.streamingUI

import android.Manifest
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity

import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions

import common.Attached
import common.extensions.activity
import common.extensions.value
import common.latestToPair
import common.latestToTriple
import common.webrtc.useSpeaker

import core.ImageHolder
import core.PublisherSearchItem
import core.RoomsMsg
import core.send
import core.state
import core.streaming.RoomService
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.JoinType
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomCreditBattleStatus
import core.streaming.streaming.messages.RoomInvitationStatus
import core.userType

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

import kotlinx.android.synthetic.main.activity_stream_present.view.*

import ui.homeUI.bindStreamNotificationAction

/**
 * A function object over Attached: rootView supplies the views and shared state, and roomService
 * supplies the room streams and the room number used throughout invoke.
 */
class StreamPresentOnViewAttached(
    private val rootView: View,
    private val roomService: RoomService,
) : (Attached) -> Unit {

    override fun invoke(attached: Attached) {
        with(attached) {
            val context = rootView.context
            context.useSpeaker()

            // Both subjects go to bindChallengeRecordingPlayback. The cancel subject is also
            // passed to PresenterCloseDialogBinder, and each subject feeds the merged stream
            // below.
            val allActiveRecordingsSharedSubject = PublishSubject.create<Long>()
            val cancelAllActiveRecordingsSubject = PublishSubject.create<Unit>()
            // Emits (true, id) while a challenge recording plays and (false, null) otherwise
            val activeRecordingChangedSubject = Observable.merge(
                allActiveRecordingsSharedSubject.map { true to it },
                cancelAllActiveRecordingsSubject.map { false to null },
                Observable.just(false to null)
            )

            rootView.bindChallengeRecordingPlayback(
                rootView.recordings_rv,
                rootView.challenge_play_bt,
                rootView.challenge_recording_seekbar,
                allActiveRecordingsSharedSubject,
                cancelAllActiveRecordingsSubject,
                roomService
            )

            // Keeps the top inset view below the status bar in every presenter layout
            ViewCompat.setOnApplyWindowInsetsListener(rootView.motionScene) { view, insets ->
                val topInsets = WindowInsetsCompat.Type.statusBars()
                // Height is the status-bar top inset plus margin_normal. With a 63 px status bar
                // and a 48 px margin, top_inset_view gets 111 px in each of the three constraint
                // sets.
                val topInsetsValue =
                    insets.getInsets(topInsets).top + view.context.resources.getDimensionPixelSize(
                        R.dimen.margin_normal
                    )
                with(rootView.motionScene) {
                    getConstraintSet(R.id.multi_presenters)
                        .constrainHeight(top_inset_view.id, topInsetsValue)
                    getConstraintSet(R.id.single_presenter)
                        .constrainHeight(top_inset_view.id, topInsetsValue)
                    getConstraintSet(R.id.multi_presenters_me_focused)
                        .constrainHeight(top_inset_view.id, topInsetsValue)
                }
                // Hands on a fresh copy holding the same inset values instead of returning a
                // consumed instance.
                WindowInsetsCompat.Builder(insets).build()
            }

            // The room request is sent before any binding subscribes, so the state streams below
            // may already carry its result.
            rootView.send(RoomsMsg.GetRoom(roomService.roomNumber))

            // withLatestFrom drops clicks until the combined source has emitted, which needs room,
            // session and recording state. The recording stream starts with (false, null), so only
            // room and session can hold clicks back.
            bind(
                rootView.otherOptionsStream.clicks().withLatestFrom(
                    Observables.combineLatest(
                        roomService.roomSubject,
                        rootView.state.session,
                        activeRecordingChangedSubject
                    )
                ), PresenterCloseDialogBinder(
                    rootView,
                    roomService,
                    cancelAllActiveRecordingsSubject
                )
            )

            // Clicks on the presenter wrapper and on the scene root drive the motion layout's
            // focus.
            rootView.present_wrapper.setOnClickListener(MotionMultiFocusClickListener(rootView))
            rootView.scene_root.setOnClickListener(MotionFocusResetClickListener(rootView))
            bind(rootView.state.roomChatClear, BundleErrorToastBinder(rootView))
            bind(rootView.state.roomDeletion, BundleFinishOrToastBinder(rootView))
            // One handler instance is shared by the ready and leave bindings, so views added on
            // ready are the ones paused on leave.
            val streamViewsHandler = StreamViewsHandler(rootView.scene_root)
            bind(
                roomService.readyMessage,
                ViewerReadyBinder(roomService, rootView, streamViewsHandler)
            )
            bind(
                roomService.viewerRTCsSubject, MuteSpeakerVisibilityBinder(rootView)
            )
            bind(
                roomService.viewerRTCsSubject.switchMap {
                    // switchMap drops the previous viewers' combination whenever the viewer map
                    // changes. combineLatest emits only after every viewer's muted subject has
                    // emitted. An empty map gives no list at all, because combineLatest over no
                    // sources completes without a value.
                    Observable.combineLatest(it.values.map { viewerRTC -> viewerRTC.speakerMutedSubject }) { args ->
                        args.map { arg -> arg as Boolean }
                    }
                },
                MuteSpeakerBinder(rootView, roomService)
            )
            bind(
                roomService.leavesMessages,
                PauseViewerBinder(roomService, streamViewsHandler, rootView)
            )
            bind(
                rootView.state.document,
                DocumentStateBinder(rootView)
            )
            // take(1) means SessionBinder sees only the first session value, not later session
            // changes.
            bind(
                rootView.state.session.take(1),
                SessionBinder(rootView, roomService)
            )
            bind(
                roomService.rejectedMessage,
                FinishOnMessageBinder(rootView)
            )
            bind(
                roomService.roomSubject,
                RoomUpdateBinder(rootView)
            )
            // Only a change in the last challenge's id or status gets through. For example, a new
            // room with the same last challenge, still PENDING, is dropped. skip(1) then withholds
            // the first room, so the binder reacts to changes made after the screen opened.
            bind(
                roomService.roomSubject
                    .distinctUntilChanged { l, r ->
                        l.challenges?.lastOrNull()?.id == r.challenges?.lastOrNull()?.id
                                && l.challenges?.lastOrNull()?.status == r.challenges?.lastOrNull()?.status
                    }
                    .skip(1),
                RoomChallengeBinder(rootView)
            )
            // One tick per second, passed on only while some challenge is ACTIVE. Ticks before the
            // first room value are dropped by withLatestFrom.
            bind(
                Observable.interval(1, TimeUnit.SECONDS)
                    .withLatestFrom(roomService.roomSubject)
                    .filter { it.second.challenges?.any { challenge -> challenge.status == RoomChallengeStatus.ACTIVE } ?: false },
                ChallengeProgressBinder(rootView)
            )
            // Taps on the active-challenge container count only while a challenge is ACTIVE.
            bind(
                rootView.active_challenge_container.clicks()
                    .withLatestFrom(roomService.roomSubject)
                    .filter { it.second.challenges?.any { challenge -> challenge.status == RoomChallengeStatus.ACTIVE } ?: false },
                ChallengeCancellationSheetBinder(rootView, roomService)
            )
            rootView.active_credit_battle_container.bindCreditBattleStatusContainer(
                roomService,
                true
            )
            // distinct, unlike distinctUntilChanged, lets each owner id through once for the whole
            // subscription. A later return to an earlier owner is ignored.
            bind(
                Observables.combineLatest(
                    roomService.creditBattleMessage,
                    rootView.state.roomDetail(roomService.roomNumber).value().distinct { roomDetail -> roomDetail.data.owner.id }
                ).withLatestFrom(rootView.state.session),
                CreditBattleAutoAcceptBinder(rootView)
            )
            // Mutable holder shared with the credit battle handler
            val fullDetailsCreditBattleRequestForRoom = Ref.ObjectRef<Job?>()
            // The Job holder lives outside the handler, so a request started for one message stays
            // reachable when the next message arrives.
            bind(
                roomService.creditBattleMessage,
                CreditBattleStatusHandler(
                    fullDetailsCreditBattleRequestForRoom,
                    rootView
                )
            )
            bind(roomService.joinedMessage, OnViewNoOpBind)
            // all() yields true only if CAMERA and RECORD_AUDIO are both granted. This single
            // Boolean is paired with the joined message before the handler runs.
            bind(
                latestToPair(
                    RxPermissions(rootView.activity as FragmentActivity)
                        .requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .all { it.granted }.toObservable(),
                    roomService.joinedMessage
                ),
                PresenterPermissionHandler(rootView, roomService)
            )
            bind(
                roomService.tipsReceived,
                TipSoundHandler(rootView)
            )
            bind(
                roomService.statsSubject,
                StreamStatsBindHandler(rootView)
            )
            bind(
                roomService.streamedTimeSubject,
                ShowStreamDuration(rootView)
            )
            // The same streamed-time stream drives both the duration display and the earnings
            // handler.
            bind(roomService.streamedTimeSubject, EarnedDurationHandler(rootView))
            // An answered call pauses the stream; the screen restarts it on its return (onResume).
            bind(roomService.incommingCalls, CallPauseBinder(roomService))
            bind(
                rootView.share_stream.clicks().withLatestFrom(rootView.state.roomDetail(roomService.roomNumber)),
                StreamShareHandler(rootView)
            )
            // The mapping runs on the io scheduler, so PresentersInviteBinder receives its value off the
            // main thread. Expired invitations are left out before the set is built.
            bind(
                rootView.invite_presenter_iv.clicks()
                    .withLatestFrom(rootView.state.roomDetail(roomService.roomNumber).value())
                    .observeOn(Schedulers.io())
                    .map { (_, roomValue) ->
                        roomValue.data.invitations.filter { it.status != RoomInvitationStatus.EXPIRED }
                            .map {
                                // Builds a search item from the invited user. The image holder has
                                // only the user image set, the two counts are 0, a null
                                // isFollowing becomes false, and toSet collapses equal items.
                                PublisherSearchItem(
                                    it.user.id,
                                    it.user.username,
                                    ImageHolder(null, it.user.image, null),
                                    0,
                                    0,
                                    it.user.userType(),
                                    it.user.isFollowing ?: false,
                                    false
                                )
                            }.toSet() to roomValue.data
                    },
                PresentersInviteBinder(rootView, roomService)
            )
            // A room with no invitations list gives an empty list, so the binder still receives a
            // value.
            bind(
                roomService.roomSubject.map { room -> room.invitations?.filter { it.status != RoomInvitationStatus.EXPIRED } ?: emptyList() },
                InvitedPresentersBinder(rootView, roomService)
            )
            // The battle flag is true while the last battle has not ENDED. switchIfEmpty supplies
            // false only if creditBattleMessage completes without emitting. The cast assumes every
            // message on that stream is a CreditBattleMessage.
            bind(
                latestToTriple(
                    roomService.roomSubject,
                    roomService.creditBattleMessage
                        .map { (it as CreditBattleMessage).battle.status != RoomCreditBattleStatus.ENDED }
                        .switchIfEmpty(Observable.just(false)),
                    rootView.state.session.take(1)
                ),
                PresenterInviteVisibilityBinder(rootView)
            )

            bind(rootView.state.roomDetail(roomService.roomNumber), RoomNotFoundBinder(rootView))

            // The four challenge action results share one error-toast binder.
            bind(Observable.merge(
                rootView.state.roomChallengeCanceled,
                rootView.state.roomChallengeClapped,
                rootView.state.roomChallengeAccept,
                rootView.state.roomChallengeReject,
            ), UnitStateErrorToastBinder(rootView))

            rootView.bindStreamNotificationAction(StreamNotificationHandler(rootView))

            // Joining as presenter comes last, after every subscription above has been made.
            roomService.joinRoom(JoinType.presenter)
        }
    }
}
