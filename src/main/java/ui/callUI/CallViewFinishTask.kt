/*
 * Timer task that finishes the call view's activity, unless that activity is already destroyed.
 */
package ui.callUI

import android.view.View

import common.extensions.finish
import common.extensions.getActivity

import java.util.TimerTask

class CallViewFinishTask(private val callView: View) : TimerTask() {
    override fun run() {
        if (!callView.getActivity().isDestroyed) {
            callView.finish()
        }
    }
}
