/*
 * When clicked, marks the notification USED and then starts a call with its user, passing the
 * user's id, username, type and image.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserId
import core.UserMsg
import core.send
import ui.callUI.startCallActivity

internal class GiftCallClickListener(
        private val anchor: View,
        private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Sent before the user check, so the status changes even when no user is attached and no
        // call starts.
        anchor.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
        notificationData.user?.let {
            anchor.startCallActivity(
                    UserId(it.id),
                    it.username,
                    it.userType,
                    it.image,
                    null
            )
        }
    }
}
