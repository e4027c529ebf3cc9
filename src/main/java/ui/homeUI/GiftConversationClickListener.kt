/*
 * When clicked, marks the notification USED and then opens a conversation with its user.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserId
import core.UserMsg
import core.send
import ui.startConversationDetailActivity

internal class GiftConversationClickListener(
        private val anchor: View,
        private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Sent before both null checks, so the status changes even when the user or its id is
        // missing and nothing opens.
        anchor.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
        notificationData.user?.let {
            it.id?.let { it1 ->
                anchor.startConversationDetailActivity(UserId(it1))
            }
        }
    }
}
