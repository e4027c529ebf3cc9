/*
 * Ends the call on tap by sending a hangup event with a SUCCESS finish reason to the call service.
 */
package ui.callUI

import android.view.View
import call.CallEvent
import core.state
import signaling.FinishReason

class CallHangupClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        callView.state.callService.sendCallEvent(CallEvent.Hangup(FinishReason.SUCCESS))
    }
}
