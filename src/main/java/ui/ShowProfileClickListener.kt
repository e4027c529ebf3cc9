/*
 * Any click opens the conversation user's profile through showProfile on the detail view, passing
 * the current session.
 */
package ui

import android.view.View
import core.ConversationUser
import core.Session

class ShowProfileClickListener(
    private val detailView: View,
    private val session: Session,
    private val user: ConversationUser
) : View.OnClickListener {

    override fun onClick(v: View?) {
        detailView.showProfile(session, user.id)
    }
}
