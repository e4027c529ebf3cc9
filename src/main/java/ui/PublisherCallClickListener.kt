/*
 * Handles a call tap according to the kind of session. Basic and premium sessions both go through
 * tryPublisherCall for the publisher, while a publisher session starts the call activity for the
 * conversation user.
 */
package ui

import android.view.View
import core.ArticlePublisher
import core.ConversationUser
import core.Session
import core.UserType
import ui.callUI.startCallActivity

class PublisherCallClickListener(
    private val session: Session,
    private val detailView: View,
    private val publisher: ArticlePublisher,
    private val user: ConversationUser
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (session is Session.Basic) {
            detailView.tryPublisherCall(
                publisher =  publisher,
                onPublisherCall = onPublisherCall
            )
        } else if (session is Session.Premium) {
            detailView.tryPublisherCall(
                publisher =  publisher,
                onPublisherCall = onPublisherCall
            )
        } else if (session is Session.Publisher) {
            // For a publisher session the conversation user is passed with type PREMIUM and no
            // contact ID; any other session kind does nothing.
            detailView.startCallActivity(
                userId = user.id,
                username = user.username,
                userType = UserType.PREMIUM,
                userImage = user.image,
                contactId = null
            )
        }
    }
}
