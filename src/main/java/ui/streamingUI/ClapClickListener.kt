/*
 * Handles a single tap on the clap button. Each tap adds one pending clap, up to the claps the
 * user has available, and once they run out the tap offers to buy more.
 */
package ui.streamingUI

import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.konektr.android.R

import common.extensions.string

import core.ProductType

import io.reactivex.subjects.PublishSubject

import kotlin.jvm.internal.Ref

import ui.callUI.createProductBottomSheet

class ClapClickListener(
    private val clapsCountToSend: Ref.IntRef,
    private val availableClicks: Int,
    private val onClapClicked: PublishSubject<Int>,
    private val view: View,
    private val clapsCountAnimation: Animation

) : View.OnClickListener {
    override fun onClick(clickedView: View) {


        // With availableClicks 3, taps emit 1, 2 and 3 and show +1, +2 and +3. The fourth tap
        // resets the counter to 0 and opens the claps product sheet. With 0 available, the first
        // tap opens the sheet.
        if (clapsCountToSend.element < availableClicks) {
            clapsCountToSend.element++
            onClapClicked.onNext(clapsCountToSend.element)
            view.findViewById<TextView>(R.id.claps_count_tw).text = "+${clapsCountToSend.element}"
            view.findViewById<TextView>(R.id.claps_count_tw).startAnimation(clapsCountAnimation)
        } else {
            clapsCountToSend.element = 0
            view.createProductBottomSheet(
                view.string(R.string.product_bs_title_claps),
                view.string(R.string.product_bs_subtitle_claps),
                ProductType.CLAPS
            )
                .show()
        }
    }
}
