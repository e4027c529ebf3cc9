package ui.callUI

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.konektr.android.R

class CallShowControllersClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        // Each row slides by its own height: the outgoing control row down, the call header up.
        callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent).showOrHideController(
            callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent),
            true
        )
        callView.findViewById<ConstraintLayout>(R.id.headerCallLayout).showOrHideHeaderController(
            callView.findViewById<ConstraintLayout>(R.id.headerCallLayout),
            false
        )
    }
}
