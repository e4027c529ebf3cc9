/*
 * Opens the tips dialog for the other call participant, using the user id and name given at
 * construction.
 */
package ui.callUI

import android.view.View
import core.UserId
import ui.articlesUI.showTipsDialog

class CallShowTipsClickListener(
    private val callView: View,
    private val otherUserId: UserId,
    private val otherUserName: String
): View.OnClickListener {

    override fun onClick(view: View) {
        callView.showTipsDialog(otherUserId, otherUserName)
    }
}
