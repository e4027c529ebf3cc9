/*
 * Opens a conversation with the notification's user when clicked, or does nothing when the
 * notification carries no user.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.UserId
import ui.startConversationDetailActivity

internal class BaseNotificationUserClickListener(private val notificationData: Notification, private val anchor: View)
    : View.OnClickListener {
    override fun onClick(p0: View?) {
        notificationData.user?.let {
            anchor.startConversationDetailActivity(UserId(it.id))
        }
    }
}
