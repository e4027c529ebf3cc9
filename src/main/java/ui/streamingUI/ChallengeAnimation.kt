/*
 * Plays the banner animation for a room challenge starting or ending, driving one MotionLayout
 * found under the receiver view. Each function loads a scene, cancels any pending reverse from an
 * earlier run, resets to the start state, fills in the text and plays the transition forward. When
 * the forward transition completes, a coroutine waits two seconds and plays it back, and the
 * caller's callback fires when that reverse completes. Both functions share one file-level job, so
 * starting either animation cancels the other's pending reverse.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.konektr.android.R
import common.extensions.activity
import common.extensions.string
import core.state
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.RoomChallengeStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the pending wait-and-reverse coroutine. It is one top-level value for every view, so only
 * the latest animation's reverse can be cancelled.
 */
private var animationJob: Job? = null
fun View.playNewChallengeAnimation(
    challenge: RoomChallenge,
    onAnimationFinished: () -> Unit = { }
) {
    // A challenge with zero or negative credits gets the no-credits scene.
    findViewById<MotionLayout>(R.id.challenge_motion_layout)
        .loadLayoutDescription(
            if (challenge.credits > 0)
                R.xml.challenge_start_animation_scene
            else
                R.xml.challenge_start_no_credits_animation_scene
        )
    // The pending job is cancelled and the old listener detached before the reset, so no handler
    // from an earlier run reacts to this reset or to the new transition.
    animationJob?.cancel()
    findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(null)
    findViewById<MotionLayout>(R.id.challenge_motion_layout).jumpToState(R.id.start)

    findViewById<TextView>(R.id.challenge_title_tv).let {
        it.text = "${string(R.string.livestream_page_live_challenge_label)} "
    }
    findViewById<TextView>(R.id.challenge_credits_tv).let {
        it.text = "+ ${challenge.credits} "
    }
    findViewById<TextView>(R.id.challenge_name_tv).let {
        it.text = "${challenge.name} "
    }
    findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(object :
        TransitionAdapter() {
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            // The listener is removed first so the reverse transition below does not re-enter this
            // handler and start another two-second wait.
            findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(null)
            // Requires the hosting activity to be a LifecycleOwner. The coroutine runs in its
            // lifecycle scope, so the pending reverse is dropped when that lifecycle is destroyed.
            animationJob = (activity as LifecycleOwner).lifecycleScope.launch {
                delay(2_000)
                // This listener is installed before transitionToStart so that completing the
                // reverse calls onAnimationFinished. It stays attached until the next play call
                // clears it.
                findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(
                    object : TransitionAdapter() {
                        override fun onTransitionCompleted(
                            motionLayout: MotionLayout,
                            currentId: Int
                        ) {
                            onAnimationFinished()
                        }
                    })
                findViewById<MotionLayout>(R.id.challenge_motion_layout).transitionToStart()
            }
        }
    })
    findViewById<MotionLayout>(R.id.challenge_motion_layout).transitionToEnd()
}

fun View.playEndChallengeAnimation(
    challenge: RoomChallenge,
    onAnimationFinished: () -> Unit = { }
) {
    // The end scene is used whatever the status or credits are.
    findViewById<MotionLayout>(R.id.challenge_motion_layout).loadLayoutDescription(R.xml.challenge_end_animation_scene)
    animationJob?.cancel()
    findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(null)
    findViewById<MotionLayout>(R.id.challenge_motion_layout).jumpToState(R.id.start)
    val challengeNameTv = findViewById<TextView>(R.id.challenge_name_tv)
    // Only ENDED shows the passed label; every other status shows the lost label.
    challengeNameTv.text = "${
        when (challenge.status) {
            RoomChallengeStatus.ENDED -> string(R.string.challenge_passed_animation_label)
            else -> string(R.string.challenge_lost_animation_label)
        }
    } "

    findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(object :
        TransitionAdapter() {
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(null)
            animationJob = (activity as LifecycleOwner).lifecycleScope.launch {
                delay(2_000)
                findViewById<MotionLayout>(R.id.challenge_motion_layout).setTransitionListener(
                    object : TransitionAdapter() {
                        override fun onTransitionCompleted(
                            motionLayout: MotionLayout,
                            currentId: Int
                        ) {
                            onAnimationFinished()
                        }
                    })
                findViewById<MotionLayout>(R.id.challenge_motion_layout).transitionToStart()
            }
        }
    })
    // For ENDED, a positive credit count picks the passed-with-credits sound, otherwise the plain
    // passed sound. CANCELED and TIMED_OUT play the lost sound. Any other status plays no sound,
    // although it still shows the lost label.
    when (challenge.status) {
        RoomChallengeStatus.ENDED -> if (challenge.credits > 0) {
            state.player.play(R.raw.audio_challenge_passed_credits, isLooping = false)
        } else {
            state.player.play(R.raw.audio_challenge_passed, isLooping = false)
        }
        RoomChallengeStatus.CANCELED -> {
            state.player.play(R.raw.audio_challenge_lost, isLooping = false)
        }
        RoomChallengeStatus.TIMED_OUT -> {
            state.player.play(R.raw.audio_challenge_lost, isLooping = false)
        }
        else -> { }
    }
    findViewById<MotionLayout>(R.id.challenge_motion_layout).transitionToEnd()
}
