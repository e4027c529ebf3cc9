/*
 * Declines a stream request on tap by sending a rejection for the notification's room.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.RoomsMsg
import core.send

/**
 * Takes the notification before the view, the reverse order of the sibling listeners'
 * constructors.
 */
class StreamRequestRejectClickListener(
    private val notificationData: Notification,
    private val notificationView: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The notification status is left unchanged, and nothing is sent without a room id.
        notificationData.additionalData.roomId
            ?.let { roomId -> notificationView.send(RoomsMsg.RejectStreamRequest(roomId)) }
    }
}
