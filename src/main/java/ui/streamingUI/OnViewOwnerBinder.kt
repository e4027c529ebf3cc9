/*
 * Binds the room owner once the room loads successfully: avatar, live indicator, and a follow or
 * unfollow icon whose click sends the matching publisher message. It then requests challenge
 * suggestions. A 404 failure shows a toast and closes the screen; other failures do nothing.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import app.common.extensions.loadUserAvatar
import common.DataBundle
import common.NestedScope
import common.State
import common.isErrorCode
import common.extensions.finish
import com.konektr.android.R
import core.ApiError
import core.Msg
import core.PublisherMsg
import core.RoomItem
import core.RoomsMsg
import core.UserId
import core.send
import kotlin.Unit
import ui.homeUI.showCustomToast

internal class OnViewOwnerBinder(
    private val view: View,
) : (NestedScope, State<ApiError, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(bind: NestedScope, responseBundle: State<ApiError, DataBundle<RoomItem>>) {
        if (responseBundle is State.Value) {
            val owner = responseBundle.value.data.owner
            view.findViewById<ImageView>(R.id.publisher_profile_image)
                .loadUserAvatar(owner.image)
            // isLive is nullable, and null counts as not live.
            view.findViewById<ImageView>(R.id.publisher_live_status_iv)
                .visibility = if (owner.isLive == true) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.publisher_profile_availability_iv)
                .setImageResource(
                    if (owner.isFollowing == true) R.drawable.ic_following_new_icon
                    else R.drawable.ic_follow_new_icon
                )
            // The listener captures this owner snapshot, so later clicks keep sending the same
            // message until another room value re-runs this binder and replaces it.
            view.findViewById<ImageView>(R.id.publisher_profile_availability_iv)
                .setOnClickListener {
                    val msg: Msg = if (owner.isFollowing == true) {
                        PublisherMsg.Unfollow(UserId(owner.id.toString()))
                    } else {
                        PublisherMsg.Follow(UserId(owner.id.toString()))
                    }
                    view.send(msg)
                }

            // Sent on every successful room value, not only the first.
            view.send(RoomsMsg.LoadChallengeSuggestions)
        } else if (responseBundle is State.Failure && responseBundle.value.isErrorCode(404)) {
            view.showCustomToast(
                "Room does not exist",
                R.drawable.ic_close_colored_12dp,
            )
            // The screen is finished right after the toast is queued.
            view.finish()
        }
    }
}
