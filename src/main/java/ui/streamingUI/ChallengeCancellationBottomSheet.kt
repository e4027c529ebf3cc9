/*
 * Builds an expanded bottom sheet that shows a room challenge's claps progress, name and credits,
 * and lets the user cancel it after a confirmation alert. Once the view is attached, a stream that
 * starts with the given challenge and then follows the room's active challenge fills the views. A
 * one-second ticker redraws the progress and closes the sheet when the challenge's end time has
 * passed.
 */
package ui.streamingUI

import android.graphics.ColorFilter
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.konektr.android.R

import common.now
import common.whenAttached
import common.extensions.alert
import common.extensions.color
import common.extensions.getActivity
import common.extensions.inflate
import common.extensions.string
import common.extensions.textColor

import core.RoomsMsg
import core.send
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.RoomChallengeStatus

import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom

import kotlinx.android.synthetic.main.dialog_challenge_cancel.view.*

import java.util.concurrent.TimeUnit

fun View.createChallengeCancellationBottomSheet(roomService: RoomService, challenge: RoomChallenge): BottomSheetDialog {
    val dialog = BottomSheetDialog(getActivity(), R.style.AppBottomSheetDialogTheme)
    dialog.setContentView(
        inflate(R.layout.dialog_challenge_cancel) {
            val claps_tv = time_progress_container.challenge_progress_time_tv
            claps_tv.textColor(R.color.black)

            val sparkView = time_progress_container.spark_lottie_view
            // Every layer of the spark animation is tinted, since the "**" key path matches all
            // content at any depth.
            val sparkColor = sparkView.color(R.color.aluminum_silver)
            val filter = SimpleColorFilter(sparkColor)
            val keyPath = KeyPath("**")
            val callback: LottieValueCallback<ColorFilter> = LottieValueCallback(filter)
            sparkView.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
            )

            whenAttached {
                // The passed challenge is emitted first, so both bindings get a value before any
                // room update arrives; after the fallback, later room updates are no longer
                // followed.
                val challengeObservable = Observable.merge(
                    Observable.just(challenge),
                    roomService.roomSubject.map {
                        // Fails the stream when no challenge is active; it then falls back to the initial challenge
                        requireNotNull(it.challenges?.find { it.status == RoomChallengeStatus.ACTIVE })
                    }.onErrorResumeNext(Observable.just(challenge))
                )
                // Matching only on id means a newer copy of the same challenge with more claps is
                // dropped here; claps shown by this binding stay as first received, while the
                // timer binding below reads the undeduplicated stream.
                val challengeDistinct =
                    challengeObservable.distinctUntilChanged { old, new -> old.id == new.id }
                bind(challengeDistinct) {
                    it?.let { challenge ->
                        setChallengeProgress(challenge)
                        claps_needed_amount_tv.text =
                            string(R.string.challenge_accept_dialog_claps_amount_format, challenge.goalClaps)
                        val progressView = claps_progress_view
                        val progressViewParams = progressView.layoutParams as ConstraintLayout.LayoutParams
                        // The bar is widened by an extra tenth of the width, at most all of it (all
                        // for a goal of 0), so zero claps still shows a bar. For example, 30 of 100
                        // claps gives 0.4.
                        progressViewParams.matchConstraintPercentWidth =
                            if (challenge.goalClaps > 0) ((challenge.claps.toFloat()) / (challenge.goalClaps.toFloat()) + .1f).coerceAtMost(1f) else 1f
                        progressView.layoutParams = progressViewParams
                        current_claps_amount_tv.text = challenge.claps.toString()
                        suggestion_chip.text = challenge.name
                        value_chip.text = challenge.credits.toString()
                        claps_needed_amount_tv.text =
                            string(R.string.challenge_accept_dialog_claps_amount_format, challenge.goalClaps)
                        cancel_bt.setOnClickListener {
                            alert(
                                string(R.string.challenge_cancel_dialog_confirm_title),
                                string(R.string.challenge_cancel_dialog_confirm_message),
                                R.string.all_ok,
                                R.string.all_cancel,
                                {
                                    // The id comes from the challenge of the latest emission of
                                    // this binding, and the sheet closes without waiting for any
                                    // reply to the message.
                                    send(RoomsMsg.CancelChallenge(challenge.id))
                                    dialog.dismiss()
                                }
                            )
                        }
                    }
                }
                // The first tick comes one second after subscription, not immediately.
                val timerObservable: Observable<Long> = Observable.interval(1, TimeUnit.SECONDS)


                // Each tick pairs with the latest challenge. A missing end time counts as 0, so
                // such a challenge dismisses the sheet on the first tick; with an end at 10,000 ms
                // and now at 10,500 ms the difference is -500 and the sheet closes. Progress is
                // still redrawn after the dismiss call.
                bind(timerObservable.withLatestFrom(challengeObservable)){ (_, challenge) ->
                    if (((challenge?.endsAt?.time ?: 0) - now().ms) <= 0L) {
                        dialog.dismiss()
                    }
                    setChallengeProgress(challenge)
                }


            }

            // Closing here only dismisses the sheet; no cancel message is sent.
            close_iv.setOnClickListener {
                dialog.dismiss()
            }
        }
    )
    // Expanded so the whole sheet shows at once without dragging.
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    return dialog
}
