/*
 * Shows or hides the outgoing-call control bar and the call header together, driven by a single
 * boolean. When the flag is true, the bar goes through hideController with true and the header
 * through hideHeaderController with false. When the flag is false, both get showController.
 */
package ui.callUI

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.konektr.android.R
import common.NestedScope

class ControlsVisibilityBinder(
    private val callView: View
) : (NestedScope, Boolean) -> Unit {

    override fun invoke(scope: NestedScope, shouldHideCallController: Boolean) {
        when {
            shouldHideCallController -> {
                // The same view is looked up twice here, once as the apply receiver and once as
                // the let argument, so the call receives that same bar.
                callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent).apply {
                    callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent).let {
                        hideController(it, true)
                    }
                }
                callView.findViewById<ConstraintLayout>(R.id.headerCallLayout).apply {
                    callView.findViewById<ConstraintLayout>(R.id.headerCallLayout).let {
                        hideHeaderController(it, false)
                    }
                }
            }
            else -> {
                callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent).apply { showController() }
                callView.findViewById<ConstraintLayout>(R.id.headerCallLayout).apply { showController() }
            }
        }
    }
}
