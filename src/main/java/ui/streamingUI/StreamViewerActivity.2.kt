/*
 * Builds the stream viewer screen. When the view is attached, onView wires the room service
 * streams and the global state to its views. It sends the first room and credit requests, and it
 * drives joining, challenges, claps, credit battles, low-credit prompts, the options menu and
 * recharging. Local subjects carry events between binders: playback and like/dislike, buy-credits
 * requests, the joined flag and the low-credits flag. The header and side panels slide off-screen
 * five seconds after the last touch and slide back on touch. This uses paired show and hide
 * AnimatorSets, which are built from the panels' laid-out size and position, so they are started
 * only after layout.
 */
package ui.streamingUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams

import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R

import common.HorizontalListView
import common.State
import common.extensions.value
import common.latestToPair
import common.whenAttached

import core.CallMsg
import core.RoomsMsg
import core.UserId
import core.send
import core.state
import core.streaming.RoomService
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.RoomChallengeStatus

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

import ui.callUI.CallViewPaymentUrl
import ui.dialog.BuyCreditsReason
import ui.homeUI.bindStreamNotificationAction

/**
 * finishSubject marks the screen closing and onTouchSubject marks a user touch. Every binding
 * below is set up inside whenAttached, so nothing runs before the view is attached.
 */
fun View.onView(roomService: RoomService, finishSubject: Observable<Unit>, onTouchSubject: Observable<Unit>) {


    whenAttached {

        // Both subjects are handed to bindChallengeRecordingPlayback, which is the only producer
        // of playback-ready values in this function. likeDislikeSubject is also fed here when the
        // room goes live, and it is passed to the options sheet.
        val playbackReadySubject = PublishSubject.create<Long>()

        val likeDislikeSubject = PublishSubject.create<Unit>()
        // A ready playback becomes (true, its Long), and a like/dislike event becomes (false,
        // null). The Observable.just(false to null) seed emits at subscription, so the options
        // click below always has a playing flag.
        val likeActionObservable = playbackReadySubject.map { true to it }
        val dislikeActionObservable = likeDislikeSubject.map { false to null }
        // emits whether a challenge recording is currently playing
        val likeDislikeObservable = Observable.merge(
                likeActionObservable,
                dislikeActionObservable,
                Observable.just(false to null))

        // Sizes the top spacer to the status bar height, so the content starts below it. The
        // insets are returned as a copy, not consumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.root)) { _, windowInsets ->

            val statusBarTop = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            findViewById<View>(R.id.top_inset_view).updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = statusBarTop
            }

            WindowInsetsCompat.Builder(windowInsets).build()
        }

        bindControlsAnimation(onTouchSubject)

        bindChallengeRecordingPlayback(findViewById<HorizontalListView>(R.id.recordings_rv),
                findViewById<AppCompatImageButton>(R.id.challenge_play_bt),
                findViewById<SeekBar>(R.id.challenge_recording_seekbar),
                playbackReadySubject, likeDislikeSubject, roomService)

        // The options button is enabled only when live is exactly true; a null live disables it.
        // latestToPair waits until both the room stream and the room detail have emitted.
        bind(latestToPair(roomService.roomSubject, state.roomDetail(roomService.roomNumber).value())) { (item, _) ->
            findViewById<AppCompatImageButton>(R.id.otherOptionsStream).isEnabled = item.live == true
        }
        bind(latestToPair(roomService.roomSubject, state.roomDetail(roomService.roomNumber).value()), OnViewStatsBinder(this@onView))

        bind(roomService.roomSubject.distinctUntilChanged { old, new ->
            old.live == new.live
        }) {
            // Going live hides the recordings list and pushes a like/dislike event, so the playing
            // flag read by the options menu turns false.
            findViewById<View>(R.id.recordings_rv).visibility = if (it.live == true) View.GONE else View.VISIBLE

            if (it.live == true) {
                likeDislikeSubject.onNext(Unit)
            }
        }

        // Only a change in the last challenge's id or status passes. skip(1) drops the first room,
        // so the container keeps its layout visibility until the latest challenge actually
        // changes.
        bind(roomService.roomSubject.distinctUntilChanged { old, new ->
            val oldChallenge = old.challenges?.lastOrNull()
            val newChallenge = new.challenges?.lastOrNull()
            oldChallenge?.id == newChallenge?.id && oldChallenge?.status == newChallenge?.status
        }.skip(1)) { roomDetails ->
            findViewById<View>(R.id.active_challenge_container).visibility =
                    if (roomDetails.challenges?.lastOrNull()?.status == RoomChallengeStatus.ACTIVE) View.VISIBLE else View.GONE
        }

        // The same container is also shown and hidden by the credit-battle visibility binding
        // further down and moved by the controls animators.
        val creditBattleActiveContainer = findViewById<View>(R.id.active_credit_battle_container)

        creditBattleActiveContainer.bindCreditBattleStatusContainer(roomService, false)
        bind(roomService.creditBattleMessage.ofType(CreditBattleMessage::class.java), OnViewCreditBattleBinder(kotlin.jvm.internal.Ref.ObjectRef(), this@onView))
        bind(latestToPair(roomService.roomSubject, roomService.creditBattleMessage.ofType(CreditBattleMessage::class.java).map { listOf(it) }
                .startWith(emptyList<CreditBattleMessage>())), OnViewChallengeBinder(this@onView))

        // Claps for the active challenge: the button shows the viewer's claps, a pause in tapping sends them, and the
        // claps container opens the challenge's clap sheet.
        val clapsToSend = kotlin.jvm.internal.Ref.IntRef()
        // clapsToSend is one counter shared by ClapsBinder and ChallengeClapsBinder. The debounce
        // collapses a burst of taps: five taps 100 ms apart give a single emission 500 ms after
        // the last tap, paired with the latest room.
        val clapped = PublishSubject.create<Int>()
        bind(state.currentUserProfile, ClapsBinder(this@onView, clapsToSend, clapped, AnimationUtils.loadAnimation(context, R.anim.claps_count)))
        bind(clapped.debounce(500, TimeUnit.MILLISECONDS).withLatestFrom(roomService.roomSubject), ChallengeClapsBinder(clapsToSend, this@onView))
        bind(roomService.roomSubject, ClapsVisibilityBinder(false, this@onView))
        bind(findViewById<View>(R.id.claps_action_container).clicks().withLatestFrom(roomService.roomSubject), ClapBottomSheetBinder(this@onView, roomService))

        // Clicks count only while some challenge is ACTIVE. The dialog shows the first active
        // challenge's suggestion prompt, or an empty message when the prompt is null.
        bind(findViewById<View>(R.id.active_challenge_container).clicks()
                .withLatestFrom(roomService.roomSubject)
                .filter { (_, room) ->
                    room.challenges?.firstOrNull { challenge ->
                        challenge.status == RoomChallengeStatus.ACTIVE
                    } != null
                }) { (_, roomUpdates) ->
            AlertDialog.Builder(context)
                    .setTitle(R.string.challenge_details)
                    .setMessage(roomUpdates.challenges?.firstOrNull { challenge ->
                        challenge.status == RoomChallengeStatus.ACTIVE
                    }?.suggestion?.prompt.orEmpty())
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }

        // The first tick comes one second after attach. elapsed is the number of seconds since
        // lastChallengeAt, and timeLeft is the duration minus elapsed, never below 0. For example,
        // duration 120 with a start 45 s ago gives 75, shown as "01:15". A missing start shows the
        // full duration, and a missing duration shows "00:00".
        bind(Observable.interval(1, TimeUnit.SECONDS)
                .withLatestFrom(roomService.roomSubject)
                .filter { (_, room) -> room.challenges?.firstOrNull { challenge -> challenge.status == RoomChallengeStatus.ACTIVE } != null }
        ) { (_, roomUpdates) ->

            val elapsedSeconds = roomUpdates.lastChallengeAt?.let { ChronoUnit.SECONDS.between(it.toInstant(), Instant.now()) } ?: 0L
            val timeLeft = (roomUpdates.challengeDuration?.minus(elapsedSeconds)?.toInt() ?: 0).coerceAtLeast(0)

            findViewById<TextView>(R.id.active_challenge_timer_container).text = String.format("%02d:%02d", timeLeft / 60, timeLeft % 60)
            findViewById<TextView>(R.id.active_challenge_timer).text = String.format("%02d:%02d", timeLeft / 60, timeLeft % 60)

            // The reward text is written only when a reward exists, so with no reward both labels
            // keep their previous text.
            if (roomUpdates.lastChallengeReward?.toInt() != null) {
                findViewById<TextView>(R.id.active_challenge_reward).text = "${roomUpdates.lastChallengeReward?.toInt()} credits"
                findViewById<TextView>(R.id.active_challenge_reward_container).text = "${roomUpdates.lastChallengeReward?.toInt()} credits"
            }
        }

        // Kept so that finishing can dismiss the low-credits dialog that may be showing.
        var lowCreditsDialog: AlertDialog? = null

        // These three requests are sent once per attach, before any response is bound below.
        send(RoomsMsg.ResetSpecificRoom(roomService.roomNumber))
        send(RoomsMsg.GetRoom(roomService.roomNumber))
        send(CallMsg.LoadCredits)

        // Recharging stays disabled until the first session value arrives.
        bind(state.session.take(1)) {
            findViewById<TextView>(R.id.recharge_credits_btn).isEnabled = true
        }

        // withLatestFrom drops finish events until the room detail has a value. The low-credits
        // dialog is only created after that value exists.
        bind(finishSubject.withLatestFrom(state.roomDetail(roomService.roomNumber).value())) {
            lowCreditsDialog?.dismiss()
        }
        // One holder is shared: AffiliateReferenceUpdater receives it on finish, and
        // JoinRequestHandler receives it when joining.
        val affiliateReferenceId = kotlin.jvm.internal.Ref.ObjectRef<Long?>()
        bind(finishSubject.withLatestFrom(state.roomDetail(roomService.roomNumber).value()), AffiliateReferenceUpdater(affiliateReferenceId, this@onView))

        // Each join confirmation refetches the room, and ChatHistoryLoader reacts to the same
        // message.
        bind(roomService.joinedMessage) {
            send(RoomsMsg.GetRoom(roomService.roomNumber))
        }
        bind(roomService.joinedMessage, ChatHistoryLoader(this@onView, roomService))

        findViewById<FrameLayout>(R.id.close_button).setOnClickListener(FinishOnClickListener(this@onView))

        // One scene handler is shared, so the videos added by ReadyMessageHandler are the ones
        // that PauseInBinder removes.
        val sceneViewsHandler = StreamViewsHandler(findViewById<FrameLayout>(R.id.scene_root))

        // This writes the same enabled flag as the live check above, so whichever of the two emits
        // last decides the button's state.
        bind(roomService.readyMessage) {
            findViewById<AppCompatImageButton>(R.id.otherOptionsStream).isEnabled = true
        }
        // Each presenter on air is watched through its own connection, shown in the scene.
        bind(roomService.readyMessage, ReadyMessageHandler(roomService, this@onView, sceneViewsHandler))

        // A rejected join closes the screen when the context is an Activity; otherwise nothing
        // happens.
        bind(roomService.rejectedMessage) {
            (context as? Activity)?.finish()
        }

        // One funnel for every buy-credits request. The recharge button, the low-credits dialog, a
        // call without credits, joining, invitation tips and suggestions all feed it, and
        // ShowRechargeSheet shows the sheet.
        val buyCreditsSubject = PublishSubject.create<BuyCreditsReason>()

        // The chat follows the room's updates from before the join, which answers with one.
        bind(state.session.take(1), SessionChatBinder(this@onView, roomService))
        // Joins as a viewer once the room and the credits are loaded: at once, or through the entry fee sheet.
        val roomEnteredSubject = BehaviorSubject.createDefault(false)
        // This runs again on every room or credits change. The handler gets the latest joined flag
        // with each pair and also holds the subject itself.
        bind(Observables.combineLatest(state.roomDetail(roomService.roomNumber).value(), state.credits.value()).withLatestFrom(roomEnteredSubject),
                JoinRequestHandler(this@onView, affiliateReferenceId, roomService, roomEnteredSubject, buyCreditsSubject))

        // Invitations come both from the loaded room detail and from live room updates, where null
        // counts as empty. The call button is enabled only when the newest list is empty.
        bind(Observable.merge(
                state.roomDetail(roomService.roomNumber).value().map { it.data.invitations },
                roomService.roomSubject.map { it.invitations ?: emptyList() }
        ).withLatestFrom(state.roomDetail(roomService.roomNumber).value())) { (invitations, _) ->
            findViewById<AppCompatImageButton>(R.id.call).isEnabled = invitations.isEmpty()
        }

        // Each credit-battle message cancels the previous slide-in and slides all controls back,
        // so the battle container is visible even if the controls were hidden. This does not
        // restart the hide timer in bindControlsAnimation.
        var creditBattleAnimator: AnimatorSet? = null

        bind(roomService.creditBattleMessage.ofType(CreditBattleMessage::class.java)) {
            creditBattleAnimator?.cancel()
            creditBattleAnimator = initControlsShowAnimator().apply {
                start()
            }
        }

        // startWith gives an empty list until the first battle message and a one-item list
        // afterwards. As a result the container is GONE before any battle and visible from the
        // first one on.
        bind(latestToPair(roomService.roomSubject, roomService.creditBattleMessage.ofType(CreditBattleMessage::class.java)
                .map { listOf(it) }
                .startWith(emptyList<CreditBattleMessage>()))) { (_, creditBattleMessages) ->
            findViewById<View>(R.id.active_credit_battle_container).visibility =
                    if (creditBattleMessages.isEmpty()) View.GONE else View.VISIBLE
        }

        // This runs once per room id. switchMap drops the previous owner's follow streams, and any
        // start or stop follow result refetches the room.
        bind(state.roomDetail(roomService.roomNumber)
                .filter { it is State.Value }
                .map { it as State.Value }
                .distinctUntilChanged { t1, t2 -> t1.value.data.id == t2.value.data.id }
                .switchMap {
                    Observable.merge(
                            state.startFollow(UserId(it.value.data.owner.id.toString())),
                            state.stopFollow(UserId(it.value.data.owner.id.toString()))
                    )
                }) {
            send(RoomsMsg.GetRoom(roomService.roomNumber))
        }

        // Loading and error states leave the last shown balance in place.
        bind(state.credits) {
            if (it is State.Value) {
                findViewById<TextView>(R.id.recharge_credits_btn).text = it.value.data.toString()
            }
        }

        bind(state.roomDetail(roomService.roomNumber)) {
            if (it is State.Value) {
                findViewById<TextView>(R.id.presenter_username).text = it.value.data.owner.username
            }
        }

        // A successful challenge post changes the balance, so credits are reloaded.
        bind(state.roomChallengePost) {
            if (it is State.Value) {
                send(CallMsg.LoadCredits)
            }
        }
        bind(Observable.merge(state.roomChallengePost, state.roomChallengeClapped), OnViewErrorToast(this@onView))

        // Clicks on the username or avatar are paired with the latest room detail state, whatever
        // its kind, and OpenOwnerProfile decides what to open.
        bind(findViewById<TextView>(R.id.presenter_username).clicks()
                .mergeWith(findViewById<ImageView>(R.id.publisher_profile_image).clicks())
                .withLatestFrom(state.roomDetail(roomService.roomNumber)), OpenOwnerProfile(this@onView))

        // withLatestFrom drops clicks until all three sources have emitted; a click opens the options
        // (report, block, back to live while a recording plays).
        bind(findViewById<AppCompatImageButton>(R.id.otherOptionsStream).clicks()
                .withLatestFrom(roomService.roomSubject, state.roomDetail(roomService.roomNumber).value(), likeDislikeObservable) { _, room, roomDetail, isVideoChallengeVideoPlaying ->
                    Triple(room, roomDetail, isVideoChallengeVideoPlaying)
                }, ShowStreamOtherOptions(this@onView, likeDislikeSubject, roomService))

        // Only a finished block or report closes the screen (both start as Null).
        bind(Observable.merge(state.blockPublisher, state.roomReported), FinishOnValue(this@onView))

        bind(roomService.streamedTimeSubject) {
            findViewById<TextView>(R.id.total_streamed_time).text = it.toString()
        }

        // Shares the room id as plain text. Clicks before the room detail is a Value do nothing.
        bind(findViewById<ImageButton>(R.id.share_stream).clicks()
                .withLatestFrom(state.roomDetail(roomService.roomNumber))) { (_, roomDetail) ->
            if (roomDetail is State.Value) {
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, roomDetail.value.data.id.toString()), null))
            }
        }

        findViewById<TextView>(R.id.recharge_credits_btn).setOnClickListener(RechargeOnClickListener(buyCreditsSubject))

        bind(buyCreditsSubject, ShowRechargeSheet(this@onView))
        // The products sheet is gone by the time the payment URL comes: the screen opens the gate.
        bind(state.purchaseUrl, CallViewPaymentUrl(this@onView))
        bind(state.credits, OnViewRemainingCredits(this@onView))
        bind(state.roomDetail(roomService.roomNumber), OnViewOwnerBinder(this@onView))
        // InvitationTipsBinder gets the invitations together with the full room detail.
        bind(state.roomDetail(roomService.roomNumber).value().map { it.data.invitations to it }, InvitationTipsBinder(this@onView, roomService, buyCreditsSubject))

        // Each room detail switches to its owner's details, and the avatar is clickable only while
        // those details are a Value.
        bind(state.roomDetail(roomService.roomNumber).value().switchMap {
            state.publisherDetails(UserId(it.data.owner.id.toString()))
        }) {
            findViewById<ImageView>(R.id.publisher_profile_image).isEnabled = it is State.Value
        }
        bind(state.roomDetail(roomService.roomNumber).value().switchMap {
            state.publisherDetails(UserId(it.data.owner.id.toString()))
        }, CallTariffBinder(this@onView))

        // Local mute state starts unmuted. Each click flips it, tells the room service, and marks
        // the button selected.
        var isSpeakerMuted = false

        findViewById<AppCompatImageButton>(R.id.muteSpeaker).setOnClickListener {
            isSpeakerMuted = !isSpeakerMuted
            roomService.muteSpeakers(isSpeakerMuted)
            findViewById<AppCompatImageButton>(R.id.muteSpeaker).isSelected = isSpeakerMuted
        }

        // The flag is never reset, so the low-credits dialog appears at most once per attach.
        val lowCreditsShownSubject = BehaviorSubject.createDefault(false)

        // A leave message drops the leaving connection's video from the scene.
        bind(roomService.leavesMessages, PauseInBinder(sceneViewsHandler, roomService))

        // Credits pass only when their amount changes. For example, 5 → 0 shows the dialog, but a
        // later 0 → 10 → 0 does not show it again, because the flag stays true.
        bind(latestToPair(state.roomDetail(roomService.roomNumber).value(),
                state.credits.value().distinctUntilChanged { i1, i2 -> i1.data == i2.data })
                .withLatestFrom(lowCreditsShownSubject)) { (roomAndCredits, lowCreditsShown) ->
            val credits = roomAndCredits.second.data
            if (credits <= 0 && !lowCreditsShown) {
                lowCreditsShownSubject.onNext(true)
                lowCreditsDialog = AlertDialog.Builder(context)
                        .setMessage(R.string.insufficient_credits_text)
                        .setPositiveButton(R.string.recharge_credits_text) { _, _ -> RechargeManualAction(buyCreditsSubject)() }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        }

        // Clicks are dropped until the owner's publisher details have a value. If the credits are
        // not loaded or are 0 or less, a recharge is requested with reason CALL.
        bind(findViewById<AppCompatImageButton>(R.id.call).clicks()
                .withLatestFrom(state.roomDetail(roomService.roomNumber)
                        .filter { it is State.Value }
                        .map { it as State.Value }
                        .distinctUntilChanged()
                        .switchMap {
                            state.publisherDetails(UserId(it.value.data.owner.id.toString())).value()
                        }, state.credits)) { (_, _, credits) ->
            if (credits !is State.Value || credits.value.data <= 0) {
                buyCreditsSubject.onNext(BuyCreditsReason.UNSUFFICIENT.CALL)
            }
        }

        // The challenge button needs loaded suggestions and a room whose live is exactly true.
        bind(Observables.combineLatest(state.roomChallengeSuggestions, roomService.roomSubject)) { (suggestions, room) ->
            findViewById<View>(R.id.challenge_user_btn).isEnabled = suggestions is State.Value && room.live == true
        }
        bind(Observables.combineLatest(state.roomChallengeSuggestions, roomService.roomSubject), ChallengeSuggestionsBinder(this@onView))

        bind(state.roomChallengeSuggestions, SuggestionsBinder(this@onView, roomService, buyCreditsSubject))

        bindStreamNotificationAction {
            (context as? Activity)?.finish()
        }
    }
}


/**
 * Waits for layout because the hide targets use the panels' size and position. The controls hide
 * five seconds after first layout, and each touch shows them at once and restarts the five-second
 * hide.
 */
fun View.bindControlsAnimation(onTouchSubject: Observable<Unit>) {
    whenAttached {
        doOnLayout { view ->
            var controlsShowAnimator: AnimatorSet? = null
            var controlsHideAnimator: AnimatorSet? = null

            bind(onTouchSubject) {
                // Both running sets are cancelled first, so an older delayed hide cannot start
                // partway through the new show.
                controlsHideAnimator?.cancel()
                controlsShowAnimator?.cancel()
                controlsShowAnimator = view.initControlsShowAnimator().apply {
                    start()
                }
                // The new hide set starts at the same moment as the show, and its five-second
                // startDelay keeps it waiting until after the show.
                controlsHideAnimator = view.initControlsHideAnimator().apply {
                    startDelay = 5000L
                    start()
                }
            }

            // The first hide after layout, with nothing to cancel yet.
            controlsHideAnimator = view.initControlsHideAnimator()
            controlsHideAnimator?.apply {
                startDelay = 5000L
                start()
            }
        }
    }
}


/**
 * Schedules a hide after five seconds. The set is not stored anywhere, so touch handling cannot
 * cancel it.
 */
fun View.controlsHideAnimation() {
    initControlsHideAnimator().apply {
        startDelay = 5000L
        start()
    }
}

/**
 * When the show ends, a delayed hide is scheduled. On Android, cancel also calls onAnimationEnd,
 * so cancelling the show still schedules the hide.
 */
fun View.controlsShowAnimation() {
    initControlsShowAnimator().apply {
        removeAllListeners()

        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                controlsHideAnimation()
            }
        })
        start()
    }


}

/**
 * Each target is computed when the set is built. View.x and View.y include the current
 * translation. The header moves up by its height plus y, so a 120 px header at y 0 goes to -120.
 * The challenge and battle containers move left by their width plus x. The right panels move right
 * by their width plus x, so a 100 px panel at x 900 moves 1000 px.
 */
fun View.initControlsHideAnimator(): AnimatorSet {
    val headerAnimator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.panel_streaming_header), "translationY",
            -(findViewById<ConstraintLayout>(R.id.panel_streaming_header).height + findViewById<ConstraintLayout>(R.id.panel_streaming_header).y))

    val creditChallengeAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.active_challenge_container), "translationX",
            -(findViewById<View>(R.id.active_challenge_container).width + findViewById<View>(R.id.active_challenge_container).x))

    val creditBattleAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.active_credit_battle_container), "translationX",
            -(findViewById<View>(R.id.active_credit_battle_container).width + findViewById<View>(R.id.active_credit_battle_container).x))

    val leftStatsAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.left_stats_stream), "translationX",
            findViewById<LinearLayout>(R.id.left_stats_stream).width + findViewById<LinearLayout>(R.id.left_stats_stream).x)

    val shareContainerAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.share_actions_containter), "translationX",
            findViewById<LinearLayout>(R.id.share_actions_containter).width + findViewById<LinearLayout>(R.id.share_actions_containter).x)

    val reactionsContainerAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.actions_container), "translationX",
            findViewById<LinearLayout>(R.id.actions_container).width + findViewById<LinearLayout>(R.id.actions_container).x)

    // All six animations run together with the default duration and no delay of their own. Callers
    // set startDelay on the set.
    return AnimatorSet().apply {
        playTogether(listOf(
                headerAnimator,
                creditChallengeAnimator,
                creditBattleAnimator,
                leftStatsAnimator,
                shareContainerAnimator,
                reactionsContainerAnimator))

    }
}

/**
 * Each animator has a single target value, so it animates from the property's current value back
 * to 0, wherever the panel was left.
 */
fun View.initControlsShowAnimator(): AnimatorSet {
    val headerAnimator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.panel_streaming_header), "translationY", 0f)

    val creditChallengeAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.active_challenge_container), "translationX", 0f)

    val creditBattleAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.active_credit_battle_container), "translationX", 0f)

    val leftStatsAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.left_stats_stream), "translationX", 0f)

    val shareContainerAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.share_actions_containter), "translationX", 0f)

    val reactionsContainerAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.actions_container), "translationX", 0f)

    return AnimatorSet().apply {
        playTogether(listOf(
                headerAnimator,
                creditChallengeAnimator,
                creditBattleAnimator,
                leftStatsAnimator,
                shareContainerAnimator,
                reactionsContainerAnimator))

    }
}
