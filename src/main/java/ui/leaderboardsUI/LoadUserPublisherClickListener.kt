/*
 * Opens a detail screen for a tapped leaderboard user: a publisher gets the publisher detail
 * screen, anyone else gets UserStatisticsActivity. That second case runs only when isPublisher is
 * true, otherwise the tap does nothing.
 */
package ui.leaderboardsUI

import android.view.View

import core.UserId
import core.UserType

import ui.publisherUI.startPublisherDetailActivity
import ui.statisticsUI.UserStatisticsActivity

class LoadUserPublisherClickListener(private val isPublisher: Boolean,
                                     private val user: LeaderboardUser,
                                     private val root: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (isPublisher || user.role == UserType.PUBLISHER) {
            if (user.role == UserType.PUBLISHER) {
                root.startPublisherDetailActivity(UserId(user.id.toString()))
            } else {
                UserStatisticsActivity.start(root.context, UserId(user.id.toString()))
            }
        }
    }
}
