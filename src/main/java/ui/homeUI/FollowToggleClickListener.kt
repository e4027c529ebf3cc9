/*
 * Sends a follow or unfollow message for a room user, choosing whichever one flips the user's
 * current following state.
 */
package ui.homeUI

import android.view.View
import core.PublisherMsg
import core.UserId
import core.send
import core.streaming.streaming.messages.RoomUser

class FollowToggleClickListener(
    private val roomUser: RoomUser,
    private val showAsView: View
): View.OnClickListener {
    override fun onClick(v: View) {
        // A null isFollowing counts as not following, so the click sends Follow.
        if(roomUser.isFollowing == true) {
            showAsView.send(
                PublisherMsg.Unfollow(
                    UserId(roomUser.id.toString())
                )
            )
        } else {
            showAsView.send(
                PublisherMsg.Follow(
                    UserId(roomUser.id.toString())
                )
            )
        }
    }
}
