/*
 * Opens the publisher detail screen for a room user, unless that user is the current user.
 */
package ui.homeUI

import android.view.View
import core.User
import core.UserId
import core.streaming.streaming.messages.RoomUser
import ui.publisherUI.startPublisherDetailActivity

class ShowRoomUserClickListener(
    private val roomUser: RoomUser,
    private val currentUser: User?,
    private val showAsView: View
): View.OnClickListener {
    override fun onClick(v: View) {
        // The ids are compared as strings. With a null currentUser they never match, so the screen
        // opens.
        if(roomUser.id.toString() != currentUser?.id) {
            showAsView.startPublisherDetailActivity(
                UserId(roomUser.id.toString())
            )
        }
    }
}
