/*
 * Ties a java.util.Timer to the UI: each run launches ViewRefreshBlock in the lifecycleScope of
 * the activity hosting the view.
 */
package ui.streamingUI

import android.view.View
import androidx.lifecycle.lifecycleScope
import common.extensions.getActivity
import java.util.TimerTask
import kotlinx.coroutines.launch

class ActivityRefreshTimerTask(private val view: View) : TimerTask() {
    override fun run() {
        view.getActivity().lifecycleScope.launch(
            block = ViewRefreshBlock(view)
        )
    }
}
