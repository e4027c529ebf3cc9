/*
 * On tap, marks the notification used and then opens the presenting stream screen for the room
 * named in its additional data.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserMsg
import core.send
import ui.streamingUI.StreamPresentActivity

class StreamJoinedPresentAltClickListener(
    private val notificationView: View,
    private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(view: View) {
        notificationView.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
        // Without a room id, only the status update happens and no screen is started.
        notificationData.additionalData.roomId?.let { roomId ->
            StreamPresentActivity.start(notificationView.context, roomId)
        }
    }
}
