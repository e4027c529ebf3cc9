/*
 * Shifts the message input container below its resting place by the measured view's height plus
 * the container's bottom margin, before that view first draws.
 */
package ui.callUI

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.konektr.android.R

class CallMessageInputMeasureListener(
    private val measured: View,
    private val callView: View
): ViewTreeObserver.OnPreDrawListener {
    /**
     * Last applied size, starting at 0x0, so a view that is still 0x0 leaves the translation
     * untouched.
     */
    var w = 0
    var h = 0

    override fun onPreDraw(): Boolean {
        val width = measured.width
        val height = measured.height

        if (measured.width != w || measured.height != h) {
            w = width
            h = height

            // For example, a height of 120 px and a bottom margin of 16 px give a translationY of
            // 136. Without MarginLayoutParams the margin counts as 0.
            callView.findViewById<LinearLayout>(R.id.call_message_input_container).translationY =
                h.toFloat() + ((callView.findViewById<LinearLayout>(R.id.call_message_input_container)
                    .layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }

        // The listener removes itself, so only the first pre-draw pass is handled. Returning true
        // lets that frame draw.
        measured.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
