/*
 * Asks the call service to toggle the audio on click, taking the service from the state found
 * through callView.
 */
package ui.callUI

import android.view.View
import call.LocalMediaEvent
import core.getState

class ToggleAudioClickListener(
    private val callView: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        getState(callView).callService.sendCallEvent(LocalMediaEvent.ToggleAudio)
    }
}
