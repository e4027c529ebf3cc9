/*
 * On click, follows a publisher from a user search row. It sends StartFollowPublisher with the
 * item's id, then swaps the follow icon for the following icon right away, without waiting for a
 * result.
 */
package ui.homeUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.extensions.beInvisible
import common.extensions.beVisible
import core.PublisherMsg
import core.UserSearchItem
import core.send

internal class StartFollowListener(
    private val showAsView: View,
    private val item: UserSearchItem
) : View.OnClickListener {

    override fun onClick(view: View) {
        showAsView.send(PublisherMsg.StartFollowPublisher(item.id))
        showAsView.findViewById<ImageView>(R.id.follow_icon_search).beInvisible()
        showAsView.findViewById<ImageView>(R.id.following_icon_search).beVisible()
    }
}
