/*
 * Any click sends LoadConversationDetail for the stored user ID through the detail view, ignoring
 * the clicked view.
 */
package ui

import android.view.View
import core.ConversationMsg
import core.UserId
import core.send

class LoadConversationDetailClickListener(
    private val detailView: View,
    private val userId: UserId
) : View.OnClickListener {

    override fun onClick(v: View?) {
        detailView.send(ConversationMsg.LoadConversationDetail(userId))
    }
}
