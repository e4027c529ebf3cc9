/*
 * Toggles following: sends Unfollow if the user was marked followed when this listener was built,
 * otherwise Follow, turning the numeric id into a string UserId.
 */
package ui.leaderboardsUI

import android.view.View

import core.UserId
import core.send
import core.PublisherMsg

class LoadUserFollowClickListener(private val user: LeaderboardUser, private val root: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (user.isFollowed) {
            root.send(PublisherMsg.Unfollow(UserId(user.id.toString())))
        } else {
            root.send(PublisherMsg.Follow(UserId(user.id.toString())))
        }
    }
}
