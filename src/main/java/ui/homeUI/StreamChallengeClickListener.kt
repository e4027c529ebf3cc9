/*
 * Marks the notification USED on click, then opens the stream presentation screen for the room id
 * in its additional data. When that id is null, no screen opens.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.UserMsg
import core.send
import ui.streamingUI.StreamPresentActivity

internal class StreamChallengeClickListener(
        private val anchor: View,
        private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        anchor.send(UserMsg.UpdateNotification(notificationData.id,NotificationStatus.USED))
        notificationData.additionalData.roomId?.let {
            StreamPresentActivity.start(anchor.context, it)
        }
    }
}
