/*
 * When a user search row is tapped, opens a detail view chosen by the item's user type.
 */
package ui.homeUI

import android.view.View
import core.StatisticsUser
import core.UserSearchItem
import core.UserType
import ui.publisherUI.startPublisherDetailActivity
import ui.statisticsUI.UserStatisticsActivity
import ui.statisticsUI.showUserBottomSheet

internal class UserItemClickListener(
    private val item: UserSearchItem,
    private val showAsView: View
) : View.OnClickListener {

    override fun onClick(view: View) {
        // A BASIC user gets a bottom sheet built from the row's id, name, image and type. A
        // PREMIUM user opens the statistics activity by id. A PUBLISHER opens the publisher detail
        // screen. Any other type does nothing.
        when (item.userType) {
            UserType.BASIC -> {
                showAsView.showUserBottomSheet(
                    StatisticsUser(
                        item.id,
                        item.userName,
                        item.imageUrl,
                        item.userType
                    )
                )
            }
            UserType.PREMIUM -> UserStatisticsActivity.start(
                showAsView.context,
                item.id
            )
            UserType.PUBLISHER -> showAsView.startPublisherDetailActivity(item.id)
            else -> {}
        }
    }
}
