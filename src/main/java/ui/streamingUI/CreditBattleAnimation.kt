/*
 * Plays the end-of-credit-battle sequence on a view hierarchy: it picks the attendee with the most
 * credits, sums all attendees' credits into the prize value, plays a sound, fills the winner texts
 * and avatar, then animates them in. When the reveal set ends, a second set built from the same
 * animators runs with a reversed interpolator after a delay. The caller's callback fires only when
 * that second set ends.
 */
package ui.streamingUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.common.extensions.loadUserAvatar

import com.google.android.material.card.MaterialCardView
import com.konektr.android.R

import core.getState
import core.streaming.streaming.messages.CreditBattle
import core.streaming.streaming.messages.User

import ui.utils.anim.ReverseInterpolator

fun View.playEndCreditBattleAnimation(
    battle: CreditBattle,
    onAnimationFinished: () -> Unit = {}
) {
    // Null credits count as zero. maxByOrNull keeps the first attendee with the top value, and an
    // empty list gives a null winner. For example, credits 5, null and 3 give the winner with 5
    // and a prize of 8.
    val winner = battle.attendees.maxByOrNull { it.credits ?: 0 }
    val pricePool = battle.attendees.map { it.credits ?: 0 }.sum()

    getState(this).player.play(R.raw.audio_battle_ended, false)

    val container = this.findViewById<ConstraintLayout>(R.id.credit_battle_winner_container)

    val container_in = ObjectAnimator.ofFloat(container.findViewById<View>(R.id.background_view), "scaleX", 0f, 1f)
    val avatar_in_1 = ObjectAnimator.ofFloat(container.findViewById<MaterialCardView>(R.id.user_avatar_card), "translationY", 30f, 0f)
    val avatar_in_2 = ObjectAnimator.ofFloat(container.findViewById<MaterialCardView>(R.id.user_avatar_card), "alpha", 0f, 1f)
    val text_in_1 = ObjectAnimator.ofFloat(container.findViewById<TextView>(R.id.battle_label_tv), "translationX", -30f, 0f)
    val text_in_2 = ObjectAnimator.ofFloat(container.findViewById<TextView>(R.id.battle_label_tv), "alpha", 0f, 1f)
    val text_in_3 = ObjectAnimator.ofFloat(container.findViewById<TextView>(R.id.battle_price_value_tv), "translationX", -30f, 0f)
    val text_in_4 = ObjectAnimator.ofFloat(container.findViewById<TextView>(R.id.battle_price_value_tv), "alpha", 0f, 1f)
    val text_in_5 = ObjectAnimator.ofFloat(container.findViewById<TextView>(R.id.battle_winner_name_tv), "translationY", 30f, 0f)
    val text_in_6 = ObjectAnimator.ofFloat(container.findViewById<TextView>(R.id.battle_winner_name_tv), "alpha", 0f, 1f)

    val text_in = AnimatorSet()
    text_in.playTogether(text_in_1, text_in_2, text_in_3, text_in_4, text_in_5, text_in_6)
    text_in.duration = 500

    val avatar_in = AnimatorSet()
    avatar_in.playTogether(avatar_in_1, avatar_in_2)
    avatar_in.duration = 500

    val set = AnimatorSet()
    // The avatar pair starts once the background scale ends, and the text group runs alongside the
    // avatar pair. Setting the set's duration makes every child animation 500 ms.
    set.play(avatar_in).after(container_in)
    set.play(avatar_in).with(text_in)
    set.duration = 500

    // Same animators as the reveal, played backwards to hide the winner banner
    val set_reverse = AnimatorSet()
    // The order is flipped: the avatar and text groups run first, and the background scale runs
    // after them. The interpolator set here applies to each child animation.
    set_reverse.play(avatar_in).before(container_in)
    set_reverse.play(avatar_in).with(text_in)
    set_reverse.interpolator = ReverseInterpolator()

    container.findViewById<TextView>(R.id.battle_winner_name_tv).text = winner?.username
    container.findViewById<TextView>(R.id.battle_price_value_tv).text = pricePool.toString()
    val userAvatar = container.findViewById<ImageView>(R.id.user_avatar_iv)
    userAvatar.loadUserAvatar(winner?.image)

    set.addListener(object: AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            // Removes this listener so that a later end of set cannot schedule the hide pass a
            // second time.
            set.removeAllListeners()
            val hideCallback = onAnimationFinished
            // Keeps the filled banner on screen for one second before the hide pass begins.
            set_reverse.startDelay = 1000
            set_reverse.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    hideCallback()
                }
            })
            set_reverse.start()
        }
    })

    set.start()
}
