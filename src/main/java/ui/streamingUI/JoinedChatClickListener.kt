/*
 * Any click on a joined-event row toggles the stored chat wrapper.
 */
package ui.streamingUI

import android.view.View

internal class JoinedChatClickListener(private val chatWrapper: View) : View.OnClickListener {

    override fun onClick(root: View) {
        chatWrapper.toggleChatWrapper()
    }

}
