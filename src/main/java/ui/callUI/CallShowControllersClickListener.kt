package ui.callUI

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.konektr.android.R

class CallShowControllersClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        // Each helper gets the same view twice: true for the outgoing control row, false for the
        // call header.
        showOrHideController(
            callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent),
            callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent),
            true
        )
        showOrHideHeaderController(
            callView.findViewById<ConstraintLayout>(R.id.headerCallLayout),
            callView.findViewById<ConstraintLayout>(R.id.headerCallLayout),
            false
        )
    }
}
