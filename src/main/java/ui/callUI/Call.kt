/*
 * Builds the call screen. It reads the other user and the call mode from the intent, wires each
 * control to a listener object, and hands the two video surfaces to the call service as a dial or
 * an answer. While the view is attached, it binds app-state streams for the call state, media,
 * chat, tips, credits, tariff, following and payments. Several Ref boxes are created once and
 * passed to the binders, which then read and write the same values. Helpers below slide the
 * control rows, pulse the dialing waves, compute credits and bind chat rows.
 */
package ui.callUI

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import call.CallEvent
import call.CallState
import call.LocalMediaState
import call.Renderers

import app.common.extensions.loadUserAvatar

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions

import common.BaseRecyclerListView
import common.DataBundle
import common.State
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.intentBool
import common.extensions.intentInt
import common.extensions.intentString
import common.extensions.onFinish
import common.extensions.value
import common.latestToPair
import common.latestToTriple
import common.whenAttached

import core.CallMsg
import core.Session
import core.User
import core.UserId
import core.UserMsg
import core.send
import core.state

import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import org.webrtc.SurfaceViewRenderer

import signaling.SignalingMessageIn
import signaling.UserID

/**
 * CallActivity.onPause sends here, so the call screen's dialogs close before picture-in-picture.
 */
val dismissDialogs: PublishSubject<Unit> = PublishSubject.create()

/**
 * The two credit sheets of the call screen, built by CallViewPaymentProducts once the products load.
 */
val lowCreditsDialog: PublishSubject<BottomSheetDialog> = PublishSubject.create()
/**
 * These are PublishSubjects, so a late subscriber gets no earlier sheet: withLatestFrom on a tap
 * only sees sheets emitted after that binding subscribed.
 */
val buyCreditsDialog: PublishSubject<BottomSheetDialog> = PublishSubject.create()

/**
 * The call screen, outgoing (extra_receiving false: this side dials) or answered from the incoming
 * screen (extra_receiving true).
 */
fun View.callView() {
    // A missing extra gives an empty id rather than null, so every later use receives a UserId.
    val otherUserId = UserId(intentString(CALL_USER_ID_EXTRA) ?: "")
    val otherUserName = intentString(CALL_USERNAME_EXTRA) ?: ""
    val receiving = intentBool("extra_receiving", false)
    // Blocks until state.session has a value. The role is read once here, so a later session
    // change does not alter it for this screen.
    val isBeneficiary = state.session.blockingFirst() is Session.Publisher
    // Each Ref is a mutable box shared by the lambdas and binders that receive it. The credits
    // start from the intent's extra, or 0 without it.
    val userCredits = Ref.IntRef().apply { element = intentInt(CALL_CREDITS_EXTRA, 0) }
    // Starts false. OutgoingCallBinder and CallTimerUpdater receive it, and the low-credit sheet
    // check reads it.
    val isFreeCall = Ref.BooleanRef()
    // Held here so that dismissDialogs can close whatever warning dialog is open.
    val warningDialog = Ref.ObjectRef<AlertDialog?>()
    // Shared by VideoTariffBinder and VideoTariffLoader.
    val videoCallTariff = Ref.DoubleRef()
    val acceptedCameraPublisher = Ref.BooleanRef()
    val callService = state.callService

    findViewById<TextView>(R.id.call_outgoing_name).text = otherUserName
    findViewById<ImageView>(R.id.call_outgoing_avatar).loadUserAvatar(intentString(CALL_USER_IMAGE_EXTRA))
    findViewById<LinearLayout>(R.id.call_message_input_container).let {
        // The input container is measured on each pre-draw pass by
        // CallMessageInputMeasureListener.
        it.viewTreeObserver.addOnPreDrawListener(CallMessageInputMeasureListener(it, this))
    }
    // If no adapter is set yet, no observer is registered.
    findViewById<BaseRecyclerListView>(R.id.call_messages_rv).adapter?.let {
        it.registerAdapterDataObserver(CallMessagesObserver(this, it))
    }
    findViewById<View>(R.id.call_outgoing_hangup).setOnClickListener(CallHangupClickListener(this))
    findViewById<View>(R.id.call_outgoing_mic).setOnClickListener(CallMicToggleClickListener(this))
    findViewById<View>(R.id.call_outgoing_camera).setOnClickListener(CallCameraToggleClickListener(this))
    findViewById<View>(R.id.call_outgoing_swap_camera).setOnClickListener(SwapCameraClickListener(this))
    findViewById<View>(R.id.call_outgoing_speaker).setOnClickListener(ToggleAudioClickListener(this))
    findViewById<View>(R.id.call_outgoing_message).setOnClickListener(CallFocusMessageClickListener(this))
    findViewById<View>(R.id.call_outgoing_tip).setOnClickListener(CallShowTipsClickListener(this, otherUserId, otherUserName))
    findViewById<View>(R.id.call_message_send).setOnClickListener(CallSendMessageClickListener(this))
    // A tap on the screen itself, not on a control that handles its own clicks, goes here.
    setOnClickListener(CallShowControllersClickListener(this))

    // The other user's surface comes first and the own surface second.
    val renderers = Renderers(
        findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface),
        findViewById<SurfaceViewRenderer>(R.id.call_outgoing_me_surface)
    )
    // The incoming screen has already accepted the offer; the answer needs this screen's renderers.
    callService.sendCallEvent(
        if (receiving) CallEvent.Answer(renderers) else CallEvent.Dial(renderers, UserID(otherUserId.id))
    )

    whenAttached {
        // The camera and microphone permissions are requested on each attach;
        // CameraPermissionResult handles the outcome.
        bind(RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), CameraPermissionResult(this@callView))
        // Only the first session value is used.
        bind(state.session.take(1), OutgoingCallBinder(this@callView, otherUserId, isBeneficiary, userCredits, isFreeCall, warningDialog))
        // Only the held warning dialog is closed; when none is held, nothing happens.
        bind(dismissDialogs) { warningDialog.element?.dismiss() }

        bind(latestToPair(state.callState, state.remoteCallMediaState), CallViewCallState(userCredits, this@callView))
        bind(state.callState) { callState ->
            // The state line shows until the call connects; while dialing the waves pulse. An ended
            // call's chat and tips are cleared so the next call starts empty.
            findViewById<TextView>(R.id.call_state).beVisibleIf(callState !is CallState.Connected)
            // Each Dialing emission calls connectingAnimation again on the avatar's parent.
            if (callState is CallState.Dialing) findViewById<View>(R.id.call_outgoing_avatar_parent).connectingAnimation()
            if (callState is CallState.Disconnected) {
                callService.clearChat()
                callService.clearTip()
                // The task runs on the Timer's own non-daemon thread after 1000 ms, not on the UI
                // thread. Cancelling in finally ends that thread even if the task throws.
                val finishTimer = Timer("CallFinish", false)
                val finishTask = CallViewFinishTask(this@callView)
                finishTimer.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            finishTask.run()
                        } finally {
                            finishTimer.cancel()
                        }
                    }
                }, 1000)
            }
        }
        // Each FinishCall message from the signaling channel opens the call overview with that
        // message.
        bind(callService.observeAllSignalMessages().ofType(SignalingMessageIn.FinishCall::class.java)) {
            context.startCallOverviewActivity(it)
        }
        bind(latestToPair(latestToPair(state.callState, state.session), callService.callDirection), DirectionLogger)
        bind(latestToTriple(
            latestToTriple(
                state.callState.switchMap {
                    // While Connected, this emits the state at once and then every second.
                    // switchMap drops the ticker as soon as the state changes, so the timer stops.
                    // Example: connected at t=0 gives ticks at 0, 1, 2 seconds and so on.
                    if (it is CallState.Connected) Observable.interval(0, 1, TimeUnit.SECONDS).map { _ -> it }
                    else Observable.empty()
                },
                state.session,
                callService.callDirection
            ),
            state.callTariff.value(),
            callService.observeTips()
        ), CallTimerUpdater(userCredits, isFreeCall, this@callView, isBeneficiary))

        bind(state.localCallMediaState, CallViewLocalMedia(this@callView))
        bind(latestToPair(state.remoteCallMediaState, state.session), CallViewRemoteMedia(this@callView, acceptedCameraPublisher))
        bind(findViewById<EditText>(R.id.call_message_input_et).focusChanges(), ControlsVisibilityBinder(this@callView))

        // combineLatest waits for both sources, so chat rows bind only once the own profile has
        // loaded.
        bind(latestToPair(callService.observeChatMessages(), state.currentUserProfile.filter { it is State.Value }),
            CallMessagesBinder(this@callView, otherUserName))
        // Only loaded tip results reach TipSender, together with the shared credits.
        bind(state.tipsSent.value(), TipSender(userCredits, this@callView))

        bind(state.callTariff, VideoTariffBinder(videoCallTariff, this@callView))
        // Runs only for a publisher session. It takes the first such session and then follows
        // every profile update.
        bind(state.session.filter { it is Session.Publisher }.take(1).switchMap { state.currentUserProfile },
            VideoTariffLoader(videoCallTariff, this@callView))
        bind(state.credits.value(), CreditsTextUpdater(this@callView, isBeneficiary, userCredits))
        // Emits only once both the credits and the tariff hold loaded values, and again on each
        // change of either.
        val lowCredits = latestToPair(
            state.credits.filter { it is State.Value }.map { it as State.Value<DataBundle<Int>> },
            state.callTariff.filter { it is State.Value }.map { it as State.Value<DataBundle<Double>> }
        )
        bind(lowCredits, TariffColorUpdater(this@callView))

        // Keeps only loaded profiles of the other user and unwraps the User.
        val otherProfile = state.userProfile(otherUserId).filter { it is State.Value }.map { (it as State.Value<DataBundle<User>>).value }
        bind(otherProfile, FollowIconBinder(this@callView))
        // A tap pairs with the latest loaded profile; withLatestFrom drops taps that come before
        // the first profile.
        bind(findViewById<ImageView>(R.id.call_avatar_following).clicks().withLatestFrom(otherProfile), FollowToggleBinder(this@callView))
        // Combines the start and stop follow results for this user.
        bind(latestToPair(state.startFollow(otherUserId).map { it!! }, state.stopFollow(otherUserId).map { it!! }),
            LoadProfileBinder(this@callView, otherUserId))

        // The credit sheets: the low-credits one once the balance falls to two minutes' worth while
        // paying, the other on a tap on the credits.
        bind(latestToPair(state.paymentMethod, state.session), PaymentMethodsLoader(this@callView))
        bind(latestToPair(state.appProducts, state.session), CallViewPaymentProducts(this@callView))
        // The sheet is shown at most once per binding, and never to a beneficiary or on a free
        // call. Example: at a tariff of 3.0 the limit is 6.0, so a balance of 6 triggers it and 7
        // does not. When no low-credits sheet has been emitted yet, withLatestFrom drops the
        // single trigger.
        bind(lowCredits.filter { !isBeneficiary && !isFreeCall.element && it.first.value.data <= 2.0 * it.second.value.data }
            .take(1).map { }.withLatestFrom(lowCreditsDialog), ShowSheetOnBind)
        // Each tap on the credits shows the latest buy sheet; taps before any sheet exists are
        // dropped.
        bind(findViewById<TextView>(R.id.call_outgoing_credits).clicks().withLatestFrom(buyCreditsDialog), ShowSheetOnBindSecond)
        bind(state.purchaseUrl, CallViewPaymentUrl(this@callView))
        bind(state.purchasingStatus, CallViewPurchaseResult(this@callView))
    }
    // Both messages are sent once when callView runs, outside whenAttached.
    send(CallMsg.LoadCredits)
    send(UserMsg.LoadUserProfile(otherUserId))
}

/**
 * Brings a hidden control row back into place.
 */
fun View.showController() {
    beVisible()
    // Clearing the listener removes the one set by hideController's onFinish, so a finished show
    // does not end in beGone.
    animate().translationY(0f).setDuration(300).setListener(null).start()
}

/**
 * Slides this view out by the anchor's height, down when toBottom, else up, and then removes it.
 */
fun View.hideController(anchor: View, toBottom: Boolean) {
    // Example: with an anchor 120 px high, the view moves to +120 when toBottom and to -120
    // otherwise, then becomes gone after 300 ms.
    animate().translationY(if (toBottom) anchor.height.toFloat() else -anchor.height.toFloat())
        .setDuration(300).onFinish { beGone() }.start()
}

/**
 * Behaves exactly like hideController.
 */
fun View.hideHeaderController(anchor: View, toBottom: Boolean) = hideController(anchor, toBottom)

/**
 * A visible row is hidden; an invisible or gone row is shown.
 */
fun View.showOrHideController(anchor: View, toBottom: Boolean) =
    if (visibility == View.VISIBLE) hideController(anchor, toBottom) else showController()

fun View.showOrHideHeaderController(anchor: View, toBottom: Boolean) =
    if (visibility == View.VISIBLE) hideHeaderController(anchor, toBottom) else showController()

/**
 * The waves around the avatar brighten, then WaveFadeListener dims them and starts this again.
 */
fun View.connectingAnimation() {
    // There is no start() call; the ViewPropertyAnimator begins on the next frame anyway. Only
    // wave 3 is animated here, and setListener replaces any listener already set on its animator.
    findViewById<ImageView>(R.id.call_outgoing_wave_3).animate()
        .alpha(1f)
        .setDuration(600)
        .setListener(WaveFadeListener(this))
}

/**
 * The control row follows the local media: mic and speaker icons, the camera button and the own
 * video's card.
 */
fun View.toggleControls(media: LocalMediaState) {
    // Both icons are chosen from the current flags on each update.
    findViewById<ImageView>(R.id.call_outgoing_mic).setImageResource(
        if (media.micEnabled) R.drawable.ic_microphone_enabled_24dp else R.drawable.ic_microphone_disabled_24dp
    )
    findViewById<ImageView>(R.id.call_outgoing_speaker).setImageResource(
        if (media.audioEnabled) R.drawable.ic_sound_enabled_24dp else R.drawable.ic_sound_disabled_24dp
    )
    // With the camera off, the button is dimmed to half alpha rather than changing its icon, and
    // the own video card is gone.
    findViewById<ImageView>(R.id.call_outgoing_camera).alpha = if (media.videoEnabled) 1f else .5f
    findViewById<CardView>(R.id.call_outgoing_me_surface_parent).beVisibleIf(media.videoEnabled)
}

/**
 * Credits of a call so far at price credits a minute; the first 90 seconds are free except on a call
 * from a premium user to a publisher. Earned: what the call has brought; else what is left of credits.
 */
fun calculateRemainingCredits(earned: Boolean, elapsedSeconds: Long, credits: Int, price: Double, direction: call.CallDirection): Int {
    // Every direction except PremiumToPublisher gets 90 free seconds.
    val free = if (direction != call.CallDirection.PremiumToPublisher) 90 else 0
    // coerceAtLeast keeps the cost at 0 during the free time, and toInt truncates. Example: 150 s
    // at 2.0 per minute gives (150-90)*2/60 = 2 credits, or 150*2/60 = 5 for PremiumToPublisher.
    // At 100 s it gives 10*2/60 = 0.33, which truncates to 0.
    val cost = ((elapsedSeconds - free).coerceAtLeast(0) * price / 60).toInt()
    // Example: with 50 credits and a cost of 2, the result is 52 when earned and 48 otherwise.
    return if (earned) credits + cost else credits - cost
}

/**
 * A chat row: the "me" label for this user's own messages, else the other user's name.
 */
fun incomingMessageBinder(message: SignalingMessageIn.Message, profile: core.User, otherUserName: String): View.() -> Unit = {
    val mine = message.userID.value == profile.id
    findViewById<TextView>(R.id.video_message_me).beVisibleIf(mine)
    findViewById<TextView>(R.id.video_message_other).beVisibleIf(!mine)
    findViewById<TextView>(R.id.video_message_other).text = "$otherUserName:"
    findViewById<TextView>(R.id.video_message_text).text = message.message
}
