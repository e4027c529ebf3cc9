/*
 * Opens the search screen through the activity that hosts liveView.
 */
package ui.homeUI

import android.view.View
import common.extensions.activity

internal class LiveSearchClickListener(private val liveView: View): View.OnClickListener {
    override fun onClick(it: View) {
        liveView.activity.startSearchActivity()
    }
}
