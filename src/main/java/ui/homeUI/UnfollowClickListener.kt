/*
 * On click, sends a stop follow message for the item's id through the item view.
 */
package ui.homeUI

import android.view.View
import core.FollowingItem
import core.PublisherMsg
import core.send

internal class UnfollowClickListener(
    private val itemView: View,
    private val item: FollowingItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemView.send(PublisherMsg.StopFollowPublisher(item.id))
    }
}
