/*
 * Toggles the local microphone on tap by sending a ToggleMic event to the call service.
 */
package ui.callUI

import android.view.View
import call.LocalMediaEvent
import core.state

class CallMicToggleClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        callView.state.callService.sendCallEvent(LocalMediaEvent.ToggleMic)
    }
}
