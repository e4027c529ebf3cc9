/*
 * Declines a co-stream invitation on tap by marking the notification used, sending a rejection for
 * its room, and then calling onReject.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.NotificationStatus
import core.RoomsMsg
import core.UserMsg
import core.send

class RejectStreamInvitationOnClickListener(
    private val notificationView: View,
    private val notificationData: Notification,
    private val onReject: () -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        notificationView.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
        // When the notification carries no room id, no rejection is sent, but onReject still runs.
        notificationData.additionalData.roomId
            ?.let { roomId -> notificationView.send(RoomsMsg.RejectCoStreamInvitation(roomId)) }
        onReject()
    }
}
