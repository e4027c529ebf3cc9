/*
 * Any click toggles the stored chat wrapper, and the clicked view is unused.
 */
package ui.streamingUI

import android.view.View

internal class ChatMessageClickListener(private val chatWrapper: View) : View.OnClickListener {

    override fun onClick(root: View) {
        chatWrapper.toggleChatWrapper()
    }

}
