/*
 * Extension functions on the streaming room's root view wire its widgets to room state and to the
 * RoomService. setChallengeProgress sizes the challenge bar from the challenge's times.
 * setSurfacesZOrder decides whether the remote video tiles or the local preview overlay each
 * other. bindStreamingChat runs inside whenAttached and sets up the whole chat panel and its
 * controls: visibility by role, chat input and send, mute, camera switch, scroll-to-latest
 * behaviour, debounced claps and the chat list. Its subscriptions read state.roomDetail,
 * state.roomChatHistory, state.currentUserProfile and the service's subjects. The local mute flag
 * and the claps count are the only values kept across callbacks.
 */
package ui.streamingUI

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R

import common.RecyclerListView
import common.latestToTriple
import common.now
import common.whenAttached
import common.extensions.onClick
import common.extensions.string
import common.extensions.value

import core.RoomsMsg
import core.User
import core.UserMsg
import core.send
import core.state
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.RoomChallengeStatus

import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.webrtc.SurfaceViewRenderer

/**
 * Defers wiring to StreamPresentOnViewAttached until the view is attached.
 */
internal fun View.onView(roomService: RoomService) {
    whenAttached(StreamPresentOnViewAttached(this, roomService))
}

/**
 * Bar width is the share of the challenge still left. For example, startedAt 0, endsAt 60000 and
 * now 30000 give a fraction of 0.5 and the label "00:30". With a 400 px track and 100 px of label
 * and margins, the bar is 150 px. A null challenge gives a duration of 0, which is raised to 1,
 * and a remaining time of 0, so the bar is empty and reads "00:00".
 */
fun View.setChallengeProgress(activeChallenge: RoomChallenge?) {
    val duration = (activeChallenge?.endsAt?.time ?: 0) - (activeChallenge?.startedAt?.time ?: 0)
    val effectiveDuration =
        duration.coerceAtLeast(1)
    val remaining = ((activeChallenge?.endsAt?.time ?: 0) -
            now().ms).coerceAtLeast(0)
    val fraction = remaining.toFloat() / effectiveDuration

    findViewById<TextView>(R.id.challenge_progress_time_tv)
        .setText(DateUtils.formatElapsedTime(remaining / 1000))
    val view = findViewById<View>(R.id.challenge_progress_remaining_view)
    val layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams)
    val totalWidth = findViewById<View>(R.id.challenge_progress_view).width
    // The time label and its margins are excluded from the width the bar can fill
    val paddings =
        findViewById<TextView>(R.id.challenge_progress_time_tv).measuredWidth +
                findViewById<TextView>(R.id.challenge_progress_time_tv).marginStart +
                findViewById<TextView>(R.id.challenge_progress_time_tv).marginEnd
    layoutParams.width = ((totalWidth - paddings) * fraction).toInt()
    view.layoutParams = layoutParams
}

/**
 * As an expression-bodied when over the enum, this must cover every RoomChallengeStatus, so a new
 * status will not compile until it is given a label resource.
 */
fun mapChallengeStatusName(status: RoomChallengeStatus) =
    when (status) {
        RoomChallengeStatus.PENDING -> R.string.challenge_status_pending_label
        RoomChallengeStatus.ACTIVE -> R.string.challenge_status_active_label
        RoomChallengeStatus.ENDED -> R.string.challenge_status_ended_label
        RoomChallengeStatus.CANCELED -> R.string.challenge_status_canceled_label
        RoomChallengeStatus.TIMED_OUT -> R.string.challenge_status_timedout_label
    }


/**
 * The four remote tiles under scene_root share one flag, and the local "present" renderer always
 * gets the opposite one. That puts exactly one of the two groups in the media-overlay layer.
 */
fun View.setSurfacesZOrder(remoteStreamTop: Boolean) {
    findViewById<View>(R.id.scene_root)
        .findViewById<View>(R.id.video1)
        .findViewById<SurfaceViewRenderer>(R.id.stream_video)
        .setZOrderMediaOverlay(remoteStreamTop)
    findViewById<View>(R.id.scene_root)
        .findViewById<View>(R.id.video2)
        .findViewById<SurfaceViewRenderer>(R.id.stream_video)
        .setZOrderMediaOverlay(remoteStreamTop)
    findViewById<View>(R.id.scene_root)
        .findViewById<View>(R.id.video3)
        .findViewById<SurfaceViewRenderer>(R.id.stream_video)
        .setZOrderMediaOverlay(remoteStreamTop)
    findViewById<View>(R.id.scene_root)
        .findViewById<View>(R.id.video4)
        .findViewById<SurfaceViewRenderer>(R.id.stream_video)
        .setZOrderMediaOverlay(remoteStreamTop)

    findViewById<SurfaceViewRenderer>(R.id.present)
        .setZOrderMediaOverlay(!remoteStreamTop)
}


/**
 * presenting selects the presenter controls (mute and camera switch, with no tip frame) or the
 * viewer controls (tip frame shown). currentUser is only passed on to the binders.
 */
fun View.bindStreamingChat(
    roomService: RoomService,
    presenting: Boolean = true,
    currentUser: core.User?
) {
    whenAttached {

        findViewById<FrameLayout>(R.id.tip_stream).visibility =
            if (presenting)
                View.GONE
            else
                View.VISIBLE

        findViewById<AppCompatImageButton>(R.id.mute).visibility =
            if (presenting)
                View.VISIBLE
            else
                View.GONE
        findViewById<AppCompatImageButton>(R.id.cameraSwitch).visibility =
            if (presenting)
                View.VISIBLE
            else
                View.GONE

        val failure = findViewById<FrameLayout>(R.id.streamChatInput_frame)
        failure.onClick {
            toggleChatWrapper()
        }

        // Starts the chat wrapper collapsed; the safe call skips layouts that have no
        // chat_wrapper.
        findViewById<MotionLayout>(R.id.chat_wrapper)?.transitionToStart()

        // Only the key-down half of Enter sends, so one press triggers a single send. The key
        // release returns false and falls through.
        findViewById<EditText>(R.id.chatInput).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                findViewById<ImageView>(R.id.send).performClick()
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.chatInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Send is enabled only while the input holds at least one character.
                    findViewById<ImageView>(R.id.send).isEnabled =
                        it.length > 0

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(R.id.send).setOnClickListener(SendChatClickListener(this@bindStreamingChat, roomService))


        findViewById<RecyclerListView>(R.id.chatRv).layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            ).apply { stackFromEnd = true }

        state.roomDetail(roomService.roomNumber).value().bind { it ->
            currentUser.let { currentUser ->
                it.data.run {
                    findViewById<TextView>(R.id.viewersNumber).text =
                        viewers.orZero().numberPrettyPrint()

                    // The disabled look is used when presenting, and also when freeChat is false
                    // or null, since orFalse maps null to false.
                    findViewById<EditText>(R.id.chatInput).background =
                        (if (presenting || (!presenting && !freeChat.orFalse())) context.getDrawable(
                            R.drawable.background_chat_input_disabled
                        ) else context.getDrawable(R.drawable.background_chat_input)) as Drawable

                    findViewById<ImageView>(R.id.messages_icon).setImageDrawable(
                        (if (presenting || (!presenting && !freeChat.orFalse())) context.getDrawable(
                            R.drawable.ic_message_muted
                        ) else context.getDrawable(R.drawable.ic_message)) as Drawable
                    )
                }
            }
        }
        bind(state.roomDetail(roomService.roomNumber).value(), CallButtonsBinder(presenting, currentUser, this@bindStreamingChat))

        // Holds the icon's mute state and starts unmuted. Clicks read it through withLatestFrom,
        // so it needs this default for the first click to go through.
        val muted = BehaviorSubject.createDefault(false)
        muted.bind {
            findViewById<AppCompatImageButton>(R.id.mute)
                .setImageResource(
                    if (it) {
                        R.drawable.ic_mic_off
                    } else {
                        R.drawable.ic_mic_on
                    }
                )
        }
        findViewById<AppCompatImageButton>(R.id.mute).clicks().withLatestFrom(muted)
            .bind { (_, mutedState) ->
                if (presenting) {
                    roomService.muteMicrophone(!mutedState)
                } else {
                    roomService.muteSpeakers(!mutedState)
                }
                muted.onNext(!mutedState)
            }

        // switchMap follows only the current presenter connection's mic flag and drops the
        // previous connection's stream when a new one arrives.
        roomService.presenterRTCSubject.switchMap {
            it.micMutedSubject
        }.bind {
            muted.onNext(it)
        }

        findViewById<AppCompatImageButton>(R.id.cameraSwitch)
            .setVisibility(if (presenting) View.VISIBLE else View.GONE)

        findViewById<AppCompatImageButton>(R.id.cameraSwitch).onClick {
            // Does nothing until presenterRTCSubject holds a connection.
            roomService.presenterRTCSubject.value?.switchCamera()
        }


        findViewById<CardView>(R.id.new_messages_card)
            .onClick {
                findViewById<RecyclerListView>(R.id.chatRv)
                    .layoutManager?.smoothScrollToPosition(
                        findViewById<RecyclerListView>(R.id.chatRv),
                        null,
                        findViewById<RecyclerListView>(R.id.chatRv)
                            .adapter!!.itemCount
                    )
            }

        findViewById<RecyclerListView>(R.id.chatRv)
            .addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // goto_last hides once the last visible row is within six of the end. With 50
                    // items, position 44 hides it and position 43 shows it.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val linearLayoutManager =
                            recyclerView.layoutManager as LinearLayoutManager
                        val totalItemCount = linearLayoutManager.itemCount
                        val lastVisible = linearLayoutManager.findLastVisibleItemPosition()
                        findViewById<ImageView>(R.id.goto_last).setVisibility(
                            if (lastVisible >= totalItemCount - 6)
                                View.GONE
                            else
                                View.VISIBLE
                        )
                    }
                })
        findViewById<RecyclerListView>(R.id.chatRv).addOnScrollListener(ChatScrollListener(this@bindStreamingChat))

        findViewById<RecyclerListView>(R.id.chatRv)
            .adapter?.apply {
                registerAdapterDataObserver(
                    object : RecyclerView.AdapterDataObserver() {
                        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                            // Reacts only to rows appended at the end, since itemCount already
                            // includes the insert. For example, one row added at 19 makes 20
                            // items, and 19 > 18.
                            if (positionStart > this@apply.itemCount - 2)
                                (findViewById<RecyclerListView>(R.id.chatRv).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                                    .let {
                                        // If the user sits more than two rows above the new rows,
                                        // the new-messages card is slid in rather than the list
                                        // being moved. Otherwise the list follows the chat to the
                                        // bottom.
                                        if (it < positionStart - 2) {
                                            findViewById<CardView>(R.id.new_messages_card).animate()
                                                .translationY(0f).alpha(1f).start()
                                        } else {
                                            findViewById<RecyclerListView>(R.id.chatRv)
                                                .layoutManager?.smoothScrollToPosition(
                                                    findViewById<RecyclerListView>(R.id.chatRv),
                                                    null,
                                                    this@apply.itemCount
                                                )
                                        }
                                    }
                        }
                    })
            }

        // Running total of clicks in the current burst, shared by the click listener and the
        // debounced handler, which resets it.
        var clapsCount = 0
        val animation = AnimationUtils.loadAnimation(context, R.anim.claps_count)
        val clapped = PublishSubject.create<Int>()

        // Requests the profile that gates the claps listener below.
        send(UserMsg.LoadCurrentUserProfile)


        state.currentUserProfile.bind {
            // Each profile emission installs a fresh listener, which replaces the previous one.
            findViewById<View>(R.id.claps).setOnClickListener {
                clapsCount++
                clapped.onNext(clapsCount)
                findViewById<View>(R.id.clap_gif).startAnimation(animation)
            }
        }

        // Claps are batched and reported once clicking pauses
        clapped.debounce(500, TimeUnit.MILLISECONDS).withLatestFrom(roomService.roomSubject)
            .bind { (claps, room) ->
                clapsCount = 0
                findViewById<TextView>(R.id.clap_tv).text = claps.toString()
                // The burst goes to the room's first active challenge, as the clap button's does.
                room.challenges?.firstOrNull { it.status == RoomChallengeStatus.ACTIVE }?.let { send(RoomsMsg.ClapChallenge(it.id, claps)) }
            }
        // A clap that went through moves the challenge's claps progress with the next room update
        // from the socket; failures are shown by UnitStateErrorToastBinder.

        roomService.roomSubject.bind {
            // Re-applied on each room update: only viewers can clap.
            findViewById<View>(R.id.claps).isEnabled = !presenting
        }

        // Each call from incommingCalls is handed straight back to the service's
        // dispatchIncomingCall.
        roomService.incommingCalls.bind {
            roomService.dispatchIncomingCall(it)
        }
        // Feeds ChatListBinder the room detail, the viewers count (null is read as 0 and repeats
        // are suppressed) and the chat history. skip(1) ignores the history's first emission.
        bind(
            latestToTriple(
                state.roomDetail(roomService.roomNumber).value(),
                roomService.roomSubject.map { it.viewers ?: 0L }.distinctUntilChanged(),
                state.roomChatHistory.skip(1).value()
            ),
            ChatListBinder(this@bindStreamingChat, presenting, currentUser)
        )
    }
}

internal fun View.toggleChatWrapper() {
    // Only a progress of exactly 0 counts as collapsed. Any other value, including mid-transition
    // such as 0.5, collapses the wrapper.
    if (findViewById<MotionLayout>(R.id.chat_wrapper).progress == 0f)
        findViewById<MotionLayout>(R.id.chat_wrapper).transitionToEnd()
    else
        findViewById<MotionLayout>(R.id.chat_wrapper).transitionToStart()
}

internal fun View.getUserName(
    currentUser: User?,
    sender: core.streaming.streaming.messages.User
): String {
    // Ids are compared as strings, so the sender's id is stringified. A null currentUser never
    // matches, and the sender's username is shown.
    return if (currentUser?.id == sender.id.toString()) string(R.string.stream_chat_me_label) else sender.username
}
