/*
 * Warns when the user's credits run low relative to the tariff by blinking the outgoing-credits
 * text and painting it in the error color; otherwise the text is painted white. Both inputs arrive
 * as already-loaded values.
 */
package ui.callUI

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView

import com.konektr.android.R

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.color

import android.util.Log

internal class TariffColorUpdater(
    val callView: View
) : (NestedScope, Pair<State.Value<DataBundle<Int>>, State.Value<DataBundle<Double>>>) -> Unit {
    override fun invoke(
        nestedScope: NestedScope,
        creditsTariff: Pair<State.Value<DataBundle<Int>>, State.Value<DataBundle<Double>>>
    ) {
        val creditsOfUser = creditsTariff.first
        val tarrif = creditsTariff.second.value.data
        Log.d("Tariff", tarrif.toString())
        // The threshold is twice the tariff, truncated to Int. With a tariff of 12.3 the range is
        // 0..24, so 20 credits triggers the warning and 25 does not. Negative credits also fall
        // outside the range.
        if (creditsOfUser.value.data in 0..(2.0 * tarrif).toInt()) {
            // A 500 ms fade from 0.4 to 1.0 alpha, reversed and repeated 60 times, plays 61
            // passes, roughly 30.5 seconds of blinking.
            AlphaAnimation(0.4f, 1.0f).apply {
                duration = 500
                repeatMode = Animation.REVERSE
                repeatCount = 60
            }.also {
                callView.findViewById<TextView>(R.id.call_outgoing_credits).startAnimation(it)
            }
            callView.findViewById<TextView>(R.id.call_outgoing_credits)
                .setTextColor(callView.color(R.color.errorColor))
        } else {
            callView.findViewById<TextView>(R.id.call_outgoing_credits)
                .setTextColor(callView.color(R.color.white))
        }
    }
}
