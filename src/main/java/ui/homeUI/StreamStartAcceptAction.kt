/*
 * A reusable accept action that marks the notification used and opens the viewer screen for its
 * room.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserMsg
import core.send
import ui.streamingUI.StreamViewerActivity

class StreamStartAcceptAction(
    private val notificationView: View,
    private val notificationData: Notification
) : () -> Unit? {
    override fun invoke(): Unit? {
        notificationView.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
        // Returns null when roomId is absent and otherwise Unit from starting the viewer, which
        // gives the Unit? return type.
        return notificationData.additionalData.roomId
            ?.let { roomId -> StreamViewerActivity.start(notificationView.context, roomId) }
    }
}
