/*
 * A tap toggles the chat wrapper of the stored view; the clicked view is ignored.
 */
package ui.streamingUI

import android.view.View

class ToggleChatHeaderClickListener(
    private val view: View
) : View.OnClickListener {
    override fun onClick(clickedView: View?) {
        view.toggleChatWrapper()
    }
}
