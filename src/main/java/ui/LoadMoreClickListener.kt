/*
 * Click listener that sends a request to load more conversation detail for one user.
 */
package ui

import android.view.View
import core.ConversationMsg
import core.UserId
import core.send

class LoadMoreClickListener(private val view: View, private val userId: UserId): View.OnClickListener {
    override fun onClick(v: View) {
        view.send(ConversationMsg.LoadMoreConversationDetail(userId))
    }
}
