/*
 * Any click on a tip row toggles the stored chat wrapper.
 */
package ui.streamingUI

import android.view.View

internal class TipChatClickListener(private val chatWrapper: View) : View.OnClickListener {

    override fun onClick(root: View) {
        chatWrapper.toggleChatWrapper()
    }
}
