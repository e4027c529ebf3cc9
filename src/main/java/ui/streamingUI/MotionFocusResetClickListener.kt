/*
 * On click, moves the motion layout from the me-focused multi-presenter state back to
 * multi_presenters and calls setSurfacesZOrder(false); in any other state the click does nothing.
 */
package ui.streamingUI

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.konektr.android.R

class MotionFocusResetClickListener(private val onView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (
            onView.findViewById<MotionLayout>(R.id.motionScene).currentState ==
                    R.id.multi_presenters_me_focused
        ) {
            onView.findViewById<MotionLayout>(R.id.motionScene)
                .transitionToState(R.id.multi_presenters)

            onView.setSurfacesZOrder(false)
        }
    }
}
