/*
 * Builds a bottom sheet dialog that shows a room challenge's live progress and lets the user send
 * claps toward it. Once the view is attached, a challenge stream starts with the given challenge
 * and then follows the entry with the same id in the room service's room updates. Each distinct
 * value redraws the progress bar, chips and counts, and any status other than ACTIVE dismisses the
 * dialog. A one-second ticker checks the end time against the latest challenge. Taps and long
 * presses add to a local clap count, and a 500 ms debounce sends that total as a ClapChallenge
 * message.
 */
package ui.streamingUI

import android.graphics.ColorFilter
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.konektr.android.R
import common.State
import common.extensions.activity
import common.extensions.color
import common.extensions.inflate
import common.extensions.string
import common.extensions.textColor
import common.extensions.value
import common.now
import common.whenAttached
import core.ProductType
import core.RoomsMsg
import core.UserMsg
import core.send
import core.state
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.RoomChallengeStatus
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.math.min
import ui.callUI.createProductBottomSheet

/**
 * The receiver view supplies the activity, inflation and resource helpers; the dialog is returned
 * without being shown, so the caller must call show.
 */
fun View.createChallengeClapBottomSheet(
    roomService: RoomService,
    challenge: RoomChallenge
): BottomSheetDialog {
    return BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme).apply {
        setContentView(
            inflate(R.layout.dialog_challenge_clap) {
                val root = this

                // The progress time text and the spark animation are both looked up inside
                // time_progress_container rather than from the root.
                val challengeProgressTimeTv =
                    findViewById<View>(R.id.time_progress_container).findViewById<TextView>(R.id.challenge_progress_time_tv)
                        .apply {
                            textColor(R.color.black)
                        }

                val sparkLottie =
                    findViewById<View>(R.id.time_progress_container).findViewById<LottieAnimationView>(R.id.spark_lottie_view)
                        .apply {
                            val color = color(R.color.aluminum_silver)
                            val filter = SimpleColorFilter(color)
                            // The "**" key path matches every layer, so the filter tints the whole
                            // spark animation aluminum silver.
                            val keyPath = KeyPath("**")
                            val callback = LottieValueCallback<ColorFilter>(filter)
                            addValueCallback(
                                keyPath,
                                LottieProperty.COLOR_FILTER,
                                callback
                            )
                        }

                // All streams below are wired only once the view is attached.
                whenAttached {
                    val challengeObservable = Observable.merge(
                        Observable.just(challenge),
                        roomService.roomSubject.map {
                            // requireNotNull throws when the room has no challenge list or no
                            // challenge with this id. onErrorResumeNext then replaces the rest of
                            // the room updates with the original challenge, so the stream stops
                            // following room changes from that point.
                            requireNotNull(it.challenges?.firstOrNull { updatedChallenge ->
                                updatedChallenge.id == challenge.id
                            })
                        }
                            .onErrorResumeNext(Observable.just(challenge))
                    )

                    // Values are compared with equals, so the views are redrawn only when the
                    // challenge actually changes.
                    bind(challengeObservable.distinctUntilChanged { t1, t2 ->
                        t1 == t2
                    }) {
                        // A challenge that leaves the ACTIVE status closes the dialog.
                        when (it.status) {
                            RoomChallengeStatus.ACTIVE -> {
                                root.setChallengeProgress(it)
                                findViewById<TextView>(R.id.claps_needed_amount_tv).text =
                                    root.string(
                                        R.string.challenge_clap_dialog_claps_amount_format,
                                        it.goalClaps
                                    )

                                findViewById<View>(R.id.claps_progress_view).apply {
                                    val layoutParams =
                                        (this.layoutParams as ConstraintLayout.LayoutParams)
                                    // The width fraction is claps/goalClaps plus 0.1, at most 1,
                                    // so the bar keeps a 10% width at zero claps. For example, 30
                                    // of 100 claps gives 0.4.
                                    layoutParams.matchConstraintPercentWidth =
                                        if (it.goalClaps > 0) min((it.claps.toFloat() / it.goalClaps.toFloat()) + 0.1f, 1f) else 1f
                                    // Reassigning layoutParams is what makes the view lay out
                                    // again with the new percentage.
                                    this.layoutParams = layoutParams
                                }

                                findViewById<TextView>(R.id.current_claps_amount_tv).text =
                                    it.claps.toString()

                                findViewById<Chip>(R.id.suggestion_chip).apply {
                                    text = it.name
                                }

                                findViewById<Chip>(R.id.value_chip).apply {
                                    text = it.credits.toString()
                                }

                                findViewById<TextView>(R.id.current_claps_amount_tv).text =
                                    it.claps.toString()

                                // This overwrites the text set earlier in this branch, so the
                                // accept-dialog format string is the one displayed.
                                findViewById<TextView>(R.id.claps_needed_amount_tv).text =
                                    root.string(
                                        R.string.challenge_accept_dialog_claps_amount_format,
                                        it.goalClaps
                                    )
                            }
                            else -> {
                                dismiss()
                            }
                        }
                    }

                    // Fills the description with the room owner's username whenever the room
                    // detail for this room number has a value.
                    bind(value(root.state.roomDetail(roomService.roomNumber))) { data ->
                        findViewById<TextView>(R.id.description_1_tv).apply {
                            text = root.string(
                                R.string.challenge_clap_dialog_description_1,
                                data.data.owner.username
                            )
                        }
                    }

                    // withLatestFrom pairs each tick with the newest challenge; because the stream
                    // starts with the given challenge, the first tick after one second already has
                    // a value.
                    val ticker = Observable.interval(1, TimeUnit.SECONDS)
                    bind(ticker.withLatestFrom(challengeObservable)) { (timer, challenge) ->
                        if ((challenge?.endsAt?.time ?: 0L) - now().ms <= 0) {
                            dismiss()
                        }
                        root.setChallengeProgress(challenge)
                    }

                    // The unsent claps since the last send, shared by the tap, long-press and
                    // debounce handlers; it returns to zero after a send or when the user runs out
                    // of claps.
                    var clapCount = 0
                    val animation = AnimationUtils.loadAnimation(root.context, R.anim.claps_count)

                    val clapSubject = PublishSubject.create<Int>()
                    // Requests the profile so currentUserProfile can emit the user's clap balance;
                    // the button is set up only when that state holds a value.
                    root.send(UserMsg.LoadCurrentUserProfile)
                    bind(root.state.currentUserProfile) { userProfile ->
                        if (userProfile is State.Value) {
                            // The listeners are installed again on each profile emission, each
                            // capturing that emission's totalClaps.
                            val totalClaps = userProfile.value.data.totalClapsCount
                            findViewById<MaterialButton>(R.id.clap_bt).text = totalClaps.toString()
                            findViewById<MaterialButton>(R.id.clap_bt).setOnClickListener {
                                // With totalClaps 3, taps emit 1, 2 and 3; a fourth tap fails this
                                // check and opens the claps purchase sheet instead.
                                if (clapCount < totalClaps) {
                                    clapCount += 1
                                    clapSubject.onNext(clapCount)
                                    findViewById<TextView>(R.id.claps_count_tw).text = "+$clapCount"
                                    findViewById<TextView>(R.id.claps_count_tw).startAnimation(
                                        animation
                                    )
                                } else {
                                    // The reset emits nothing, so a count already emitted to the
                                    // subject still reaches the debounce and is sent.
                                    clapCount = 0

                                    root.createProductBottomSheet(
                                        root.string(R.string.product_bs_title_claps),
                                        root.string(R.string.product_bs_subtitle_claps),
                                        ProductType.CLAPS
                                    ).show()
                                }
                            }

                            // A long press adds ten claps at once, capped at the available claps.
                            findViewById<MaterialButton>(R.id.clap_bt).setOnLongClickListener {
                                if (clapCount < totalClaps) {
                                    clapCount += 10
                                    // With totalClaps 25 and clapCount 20, the count becomes 30
                                    // but 25 is sent; since 30 is not below 25, the next press
                                    // resets the count and opens the purchase sheet.
                                    val clapCountToSend = min(clapCount, totalClaps)
                                    clapSubject.onNext(clapCountToSend)
                                    findViewById<TextView>(R.id.claps_count_tw).text =
                                        "+$clapCountToSend"
                                    findViewById<TextView>(R.id.claps_count_tw).startAnimation(
                                        animation
                                    )
                                } else {
                                    clapCount = 0

                                    root.createProductBottomSheet(
                                        root.string(R.string.product_bs_title_claps),
                                        root.string(R.string.product_bs_subtitle_claps),
                                        ProductType.CLAPS
                                    ).show()
                                }

                                // Returning true consumes the long press, so a normal click is not
                                // delivered for the same press.
                                true
                            }
                        }
                    }

                    // Sends the collected claps once tapping pauses.
                    bind(clapSubject.debounce(500, TimeUnit.MILLISECONDS)
                        .withLatestFrom(challengeObservable)) { (clapsCount, challenge) ->
                        challenge?.apply {
                            clapCount = 0
                            root.send(RoomsMsg.ClapChallenge(id, clapsCount))
                        }
                    }
                }

                // Set outside whenAttached, so the close icon works as soon as the content is in
                // place.
                findViewById<ImageView>(R.id.close_iv).setOnClickListener {
                    dismiss()
                }
            }
        )

        // Opens the sheet fully expanded rather than at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
