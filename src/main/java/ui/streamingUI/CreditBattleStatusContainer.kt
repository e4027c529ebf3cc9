/*
 * Binds a credit-battle panel in a streaming room to the room service's battle messages through
 * three independent `bind` subscriptions inside `whenAttached`. A prepare message starts a
 * three-step countdown. While a battle is active, a one-second ticker redraws the remaining-time
 * label and bar from the latest battle message. Each battle message, together with the room owner
 * and the session user, rebuilds the header and the attendee grid. The only state shared across
 * emissions is `creditBattleEndJob`, which holds the single pending hide of the panel after a
 * battle ends.
 */
package ui.streamingUI

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.common.extensions.loadUserAvatar
import common.VerticalGridListView
import common.now
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beGone
import common.extensions.string
import common.extensions.value
import core.RoomsMsg
import core.send
import core.state
import core.streaming.RoomService
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.CreditBattlePrepareMessage
import core.streaming.streaming.messages.RoomCreditBattleStatus
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.UserCreditBattleStatus
import com.konektr.android.R
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun View.bindCreditBattleStatusContainer(roomService: RoomService, presenting: Boolean) = whenAttached {
    bind(
        roomService.creditBattleMessage.filter { it is CreditBattlePrepareMessage }
            .switchMap { Observable.interval(1, TimeUnit.SECONDS).take(3) }
    ) { countDown ->
        findViewById<TextView>(R.id.credit_battle_status_tv).text = string(R.string.credit_battle_countdown_format, 3 - countDown)


        // During the countdown the remaining bar is stretched to the full track width, so the
        // battle starts from a full bar.
        val progressBar = findViewById<View>(R.id.challenge_progress_remaining_view)
        val params  = progressBar.layoutParams as ConstraintLayout.LayoutParams
        params.width = findViewById<View>(R.id.challenge_progress_view).width
        progressBar.layoutParams = params
    }

    bind(
        Observables.combineLatest(
            Observable.interval(1, TimeUnit.SECONDS),
            roomService.creditBattleMessage.ofType(CreditBattleMessage::class.java)
        )
    ) { (_, creditBattleMessage) ->
        val totalTime = (creditBattleMessage.battle.endsAt?.time ?: 0) - (creditBattleMessage.battle.startedAt?.time ?: 0)
        val remainingTime = maxOf(0, (creditBattleMessage.battle.endsAt?.time ?: 0) - now().ms)
        val progressSize = (remainingTime.toFloat())/totalTime.toFloat()
        val remainingTimeSeconds = remainingTime.div(1000)
        val shouldShowProgress =  remainingTimeSeconds >= 0 && creditBattleMessage.battle.status == RoomCreditBattleStatus.ACTIVE

        if (shouldShowProgress)  {
            findViewById<TextView>(R.id.challenge_progress_time_tv).text = DateUtils.formatElapsedTime(remainingTimeSeconds)

            // The remaining bar spans the track minus the time label and its margins, scaled by the remaining fraction
            val progressBar = findViewById<View>(R.id.challenge_progress_remaining_view)
            // Widths are read only after a completed layout pass. Before that, the same
            // computation is deferred to the next layout change, using this tick's fraction.
            if (ViewCompat.isLaidOut(progressBar) && !progressBar.isLayoutRequested) {
                val params  = progressBar.layoutParams as ConstraintLayout.LayoutParams
                val availableWidth = findViewById<View>(R.id.challenge_progress_view).width
                val timeWidth = (findViewById<TextView>(R.id.challenge_progress_time_tv).measuredWidth
                        + ((findViewById<TextView>(R.id.challenge_progress_time_tv).layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0))

                // The bar gets the track width minus the time label and both of its margins,
                // scaled by the fraction. Example: track 300, label 40, margins 8 and 8 gives (300
                // − 56) × 0.75 + 1 = 184 px.
                params.width = ((availableWidth - (timeWidth + ((findViewById<TextView>(R.id.challenge_progress_time_tv).layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0))
                        ) * progressSize + 1).toInt()
                progressBar.layoutParams = params
            } else {
                progressBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself first, so each registration resizes the bar
                        // once.
                        progressBar.removeOnLayoutChangeListener(this)
                        val params  = progressBar.layoutParams as ConstraintLayout.LayoutParams
                        val availableWidth = findViewById<View>(R.id.challenge_progress_view).width
                        val timeWidth = (findViewById<TextView>(R.id.challenge_progress_time_tv).measuredWidth
                                + ((findViewById<TextView>(R.id.challenge_progress_time_tv).layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0))

                        params.width = ((availableWidth - (timeWidth + ((findViewById<TextView>(R.id.challenge_progress_time_tv).layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0))
                                ) * progressSize + 1).toInt()
                        progressBar.layoutParams = params
                    }
                })
            }
        }

        // The whole progress row follows the same flag, so it hides as soon as the battle leaves
        // ACTIVE.
        findViewById<View>(R.id.credit_battle_progress).visibility = if (shouldShowProgress) View.VISIBLE else View.GONE
    }

    // Holds the delayed hide started for an ENDED battle; each new battle message cancels it
    // before deciding again.
    var creditBattleEndJob: Job? = null
    // Because of `withLatestFrom`, nothing is emitted until the session has produced a value.
    // `distinct` on the owner id passes a room-detail value only the first time each owner id is
    // seen.
    bind(
        Observables.combineLatest(roomService.creditBattleMessage,
            state.roomDetail(roomService.roomNumber).value()
                .distinct { it.data.owner.id })
            .withLatestFrom(state.session)) { (pair, session) ->
        val (creditBattleMessage, roomDetailBundle) = pair

        val currentUser = session.userOrNull

        // Owner ids are compared as strings; a null session user is never the owner.
        val currentUserIsOwner = currentUser?.id == roomDetailBundle.data.owner.id.toString()

        // Prepare messages also reach this subscription, but only full battle messages update the
        // panel.
        if (creditBattleMessage is CreditBattleMessage) {
            creditBattleEndJob?.cancel()
            if (creditBattleMessage.battle.status == RoomCreditBattleStatus.ENDED) {
                // In `lifecycleScope` the hide is cancelled with the activity. The progress row
                // goes away first, and the panel itself stays visible (set below) for ten seconds.
                creditBattleEndJob = activity.lifecycleScope.launch {
                    findViewById<View>(R.id.credit_battle_progress).beGone()

                    delay(TimeUnit.SECONDS.toMillis(10))

                    this@bindCreditBattleStatusContainer.beGone()
                }
            }

            visibility =
                if (creditBattleMessage.battle.status != RoomCreditBattleStatus.CANCELED) View.VISIBLE else View.GONE

            // A battle without a goal is labelled as best-in-time.
            findViewById<TextView>(R.id.credit_battle_goal_tv).text = when (creditBattleMessage.battle.goal == null) {
                true -> string(R.string.credit_battle_best_in_time_label)
                false -> string(R.string.credit_battle_goal_format, "${creditBattleMessage.battle.goal}")
            }
            findViewById<TextView>(R.id.credit_battle_status_tv).text = when (creditBattleMessage.battle.status) {
                // Null attendee credits count as 0 in the total.
                RoomCreditBattleStatus.ENDED, RoomCreditBattleStatus.ACTIVE -> string(
                    R.string.credit_battle_accumulated_format,
                    creditBattleMessage.battle.attendees.sumOf { it.credits ?: 0 }.toString())
                RoomCreditBattleStatus.PENDING -> string(R.string.credit_battle_status_pending_label)
                else -> ""
            }
            (findViewById<VerticalGridListView>(R.id.credit_battle_attendees_rv).layoutManager as GridLayoutManager).spanCount =
                maxOf(1, creditBattleMessage.battle.attendees.size)
            // `maxByOrNull` picks the first attendee with the most credits, treating null as 0.
            // The `run` block makes that leader available as `this@run` below; it is null only for
            // an empty list.
            findViewById<VerticalGridListView>(R.id.credit_battle_attendees_rv).show(creditBattleMessage.battle.attendees.maxByOrNull { it.credits ?: 0 }.run {
                creditBattleMessage.battle.attendees.mapIndexed { index, attendee ->
                    showAs(R.layout.item_credit_battle_attendee) {

                        setOnClickListener {
                            // Only the room owner gets the invitation menu when tapping a tile.
                            if (currentUserIsOwner) {
                                createInvitationMenuBottomSheet(roomService, attendee.username, attendee.id).show()
                            }
                        }

                        findViewById<ImageView>(R.id.user_photo_iv).loadUserAvatar(attendee.image)

                        findViewById<TextView>(R.id.user_name_tv).text = when (attendee.id.toString() == currentUser?.id) {
                            true -> string(R.string.stream_chat_me_label)
                            false -> attendee.username
                        }

                        // The status text is hidden only on the current user's own tile, while
                        // that user is not READY and `presenting` is true; every other tile shows
                        // it.
                        findViewById<TextView>(R.id.user_status_tv).visibility = when {
                            (attendee.status != UserCreditBattleStatus.READY && attendee.id.toString() == currentUser?.id && (attendee.id.toString() != currentUser?.id || presenting))  -> View.GONE
                            else -> View.VISIBLE
                        }

                        findViewById<ImageView>(R.id.user_status_iv).setImageDrawable(ResourcesCompat.getDrawable(context.resources, when (attendee.status == UserCreditBattleStatus.READY) {
                            true -> R.drawable.ic_check_12dp
                            false -> R.drawable.ic_question_mark
                        }, null))

                        // The cancel icon appears only for the owner, and never on the owner's own
                        // tile.
                        findViewById<ImageView>(R.id.user_cancel_iv).visibility = if (attendee.id.toString() != currentUser?.id && currentUserIsOwner) View.VISIBLE else View.GONE
                        // The confirm action shows only on the current user's own PENDING tile
                        // while presenting; tapping it sends an accept for this battle's id.
                        findViewById<TextView>(R.id.user_confirm_action_tv).visibility = if (attendee.status == UserCreditBattleStatus.PENDING && attendee.id.toString() == currentUser?.id && presenting) View.VISIBLE else View.GONE

                        findViewById<TextView>(R.id.user_confirm_action_tv).setOnClickListener {
                            send(RoomsMsg.AcceptCreditBattle(creditBattleMessage.battle.id))
                        }

                        findViewById<TextView>(R.id.user_status_tv).text = "${attendee.credits ?: 0}"

                        // Once the battle has ENDED, every tile except the leader's is scaled to
                        // half size. The scale is set on the tile itself, not on the photo.
                        if (creditBattleMessage.battle.status == RoomCreditBattleStatus.ENDED && this@run?.id != attendee.id) {
                            val imageView = findViewById<ImageView>(R.id.user_photo_iv)
                            val params = imageView.layoutParams as ViewGroup.LayoutParams
                            scaleX = 0.5f
                            scaleY = 0.5f
                            imageView.layoutParams = params
                        } else {
                            // Full scale is set explicitly in every other case rather than left at
                            // the view's previous scale.
                            val imageView = findViewById<ImageView>(R.id.user_photo_iv)
                            val params = imageView.layoutParams as ViewGroup.LayoutParams
                            scaleX = 1f
                            scaleY = 1f
                            imageView.layoutParams = params
                        }

                        // The "vs" separator sits between tiles, so it is hidden after the last
                        // one. With three attendees, tiles 0 and 1 show it.
                        findViewById<TextView>(R.id.vs_label_tv).visibility = when (index == creditBattleMessage.battle.attendees.lastIndex) {
                            true -> View.GONE
                            false -> View.VISIBLE
                        }
                    }
                }
            })
        }
    }
}
