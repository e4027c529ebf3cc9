/*
 * Tapping only sends an update setting this notification's status to USED, and nothing else
 * changes.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserMsg
import core.send

class StreamStartMarkReadClickListener(
    private val notificationView: View,
    private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(view: View) {
        notificationView.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
    }
}
