/*
 * Opens a screen for the tapped item based on its user type: statistics for a basic user,
 * publisher details for a publisher, and nothing for any other type.
 */
package ui.homeUI

import android.view.View
import core.FollowingItem
import core.UserType
import ui.publisherUI.startPublisherDetailActivity
import ui.statisticsUI.UserStatisticsActivity

internal class FollowingItemClickListener(
    private val item: FollowingItem,
    private val itemView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        return when (item.userType) {
            UserType.BASIC -> UserStatisticsActivity.start(itemView.context, item.id)
            UserType.PUBLISHER -> itemView.startPublisherDetailActivity(item.id)
            else -> { }
        }
    }
}
