package ui

import android.view.View
import core.ConversationUser
import core.Session

/**
 * Every click opens the profile of the user given at construction.
 */
class ShowProfileClickListener(private val view: View, private val session: Session, private val user: ConversationUser): View.OnClickListener {
    override fun onClick(v: View) {
        showProfile(view, session, user.id)
    }
}
