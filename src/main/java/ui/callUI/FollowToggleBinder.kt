/*
 * Sends a follow or unfollow message about the user in the pair's second part. The Unit first part
 * only acts as the trigger.
 */
package ui.callUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.PublisherMsg
import core.User
import core.UserId
import core.send

class FollowToggleBinder(
    private val callView: View
) : (NestedScope, Pair<Unit, DataBundle<User>>) -> Unit {

    override fun invoke(scope: NestedScope, pair: Pair<Unit, DataBundle<User>>) {
        val data = pair.second
        // The message inverts the current state: an already followed user gets Unfollow, and
        // anyone else gets Follow.
        val publisherUserBlock = when (data.data.isFollowed) {
            true -> {
                { id: UserId ->
                    PublisherMsg.Unfollow(
                        id
                    )
                }
            }
            else -> {
                { id: UserId ->
                    PublisherMsg.Follow(
                        id
                    )
                }
            }
        }
        // The raw data id is wrapped in UserId before the chosen message is built and sent through
        // the view.
        callView.send(publisherUserBlock(UserId(data.data.id)))
    }
}
