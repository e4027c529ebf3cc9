/*
 * Moves the rules button area and recolours the toolbar icon while a slide is in progress. All
 * three values follow offset = 1 - slideOffset. At slideOffset 0 the spacer is px(28) tall, the
 * button is shifted by px(46) and the icon is fully black. At slideOffset 1 all of these are zero
 * and the icon has the start colour. At slideOffset 0.25 each value is three quarters of its full
 * amount.
 */
package ui.leaderboardsUI

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import androidx.core.view.updateLayoutParams
import com.konektr.android.R
import common.extensions.px
import kotlin.jvm.internal.Ref
import ui.InsetToolbar

internal class OnViewRulesSlideAction(
    private val onView: View,
    private val start: Ref.IntRef,
    private val black: Int
) : (Int, Float) -> Unit {
    override fun invoke(position: Int, slideOffset: Float) {
        // Spacer height, button offset and icon tint follow the remaining slide fraction
        val offset = 1f-slideOffset
        val newHeight = (offset * onView.px(28)).toInt()
        // The height is written only when it changes, so repeated callbacks with the same rounded
        // value do not request a new layout.
        if(onView.findViewById<View>(R.id.rules_spacer).layoutParams.height != newHeight){
            onView.findViewById<View>(R.id.rules_spacer).updateLayoutParams {
                height = newHeight
            }
        }
        onView.findViewById<AppCompatButton>(R.id.rules).translationX = offset * onView.px(46)
        onView.findViewById<InsetToolbar>(R.id.toolbar).navigationIcon?.setTintList(
            ColorStateList.valueOf(
                ColorUtils.blendARGB(
                    start.element,
                    black,
                    offset
                )
            )
        )
    }
}
