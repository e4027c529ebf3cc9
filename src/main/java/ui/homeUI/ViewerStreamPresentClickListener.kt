/*
 * On tap, marks the notification used and opens the viewer screen, not the presenting one, for its
 * room.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserMsg
import core.send
import ui.streamingUI.StreamViewerActivity

class ViewerStreamPresentClickListener(
    private val notificationView: View,
    private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(view: View) {
        notificationView.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
        // A missing room id skips StreamViewerActivity, but the USED update has already been sent.
        notificationData.additionalData.roomId?.let { roomId ->
            StreamViewerActivity.start(notificationView.context, roomId)
        }
    }
}
