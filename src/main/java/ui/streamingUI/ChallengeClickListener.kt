/*
 * On any click, calls toggleChatWrapper on the stored chat wrapper view.
 */
package ui.streamingUI

import android.view.View

internal class ChallengeClickListener(
    private val chatWrapper: View,
) : View.OnClickListener {

    override fun onClick(view: View) {
        chatWrapper.toggleChatWrapper()
    }

}
