/*
 * Drives the following-list screen from shared app state once the view is attached. The followed
 * ids feed a subscription on the user-state service, and each update from that service is sent
 * back as a message. The userFollowing stream toggles the loading, error, list and empty views and
 * renders one row per item plus an optional load-more row. Rows and the load-more row send follow,
 * unfollow, paging and navigation messages from their handlers, and failures from the follow lists
 * appear as snackbars.
 */
package ui.profileUI

import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.common.extensions.loadUserAvatar
import common.DataLoadMore
import common.ListItem
import common.RecyclerListView
import common.State
import common.Update
import common.extensions.activity
import common.extensions.beGoneIf
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.snack
import common.extensions.string
import common.showAs
import common.valueOrNull
import common.whenAttached
import core.FollowingItem
import core.PublisherMsg
import core.UserMsg
import core.send
import core.state
import core.stateIcon
import com.konektr.android.R
import ui.InsetToolbar
import ui.publisherUI.startPublisherDetailActivity

fun View.followingListView() {
    whenAttached {
        //Toolbar
        findViewById<InsetToolbar>(R.id.following_detail_toolbar).setNavigationOnClickListener { activity.finish() }
        // mutate() keeps the tint on this toolbar's icon from changing other users of the same
        // drawable.
        findViewById<InsetToolbar>(R.id.following_detail_toolbar).navigationIcon?.mutate()?.setColorFilter(
            context.color(R.color.textLila2),
            PorterDuff.Mode.SRC_IN
        )

        //Bind Following
        bind(state.userFollowing
            .filter { it is State.Value }
            .distinctUntilChanged { it1, it2 -> it1.valueOrNull?.dataBundle?.data?.map { it.id.id } == it2.valueOrNull?.dataBundle?.data?.map { it.id.id } }) { it ->
            if (it is State.Value) {
                // Only Value states pass, and consecutive states are equal when their id lists
                // match. The subscription is therefore renewed only when the followed ids or their
                // order change, not when other item fields such as availability change.
                state.userStateService.subscribeToUserStates(it.value.dataBundle.data.map { it.id.id })
            }
        }


        // Updates are only forwarded as messages here. The list is redrawn by the userFollowing
        // binding below.
        bind(state.userStateService.observeUserStates()) { update ->

            Log.d("updating following list", "Update")
            send(UserMsg.UpdateFollowingState(update))
        }


        bind(state.userFollowing) { it ->

            findViewById<FrameLayout>(R.id.user_profile_following_list_loading).beVisibleIf(it == State.Loading)
            findViewById<LinearLayout>(R.id.user_profile_following_list_error).beVisibleIf(it is State.Failure)
            findViewById<RecyclerListView>(R.id.following_detail_recycler).beVisibleIf(it is State.Value)

            // A Null state requests the load at once. A Failure waits for the retry tap registered
            // below.
            if (it is State.Null) {
                send(UserMsg.LoadUserFollowers)
            } else if (it is State.Value) {
                Log.d("Following list:", it.value.dataBundle.data.toString())
                // For example, three items with canLoadMore true give four rows: items 0 and 1
                // with the thin divider, item 2 flagged last with the big divider, then the
                // load-more row.
                findViewById<RecyclerListView>(R.id.following_detail_recycler).show(
                    it.value.dataBundle.data.mapIndexed { i, item -> showFollowingDetailItem(item, i == it.value.dataBundle.data.size - 1) } +
                            if (it.value.canLoadMore) listOf(loadMoreFollowers(it.value)) else emptyList()
                )
                // The empty view is updated only in this branch.
                findViewById<LinearLayout>(R.id.user_profile_following_list_empty).beVisibleIf(it.value.dataBundle.data.isEmpty())
            } else if (it is State.Failure) {
                findViewById<TextView>(R.id.user_profile_following_list_error_action).setOnClickListener { send(UserMsg.LoadUserFollowers) }
            }
        }

        //Follow action
        bind(state.startFollowList) { entries ->
            entries.forEach { entry ->
                if (entry is State.Failure) {
                    // Each Failure entry in the list makes its own snack call.
                    findViewById<CoordinatorLayout>(R.id.following_detail_content).snack(
                        string(R.string.failed_start_follow)
                    )
                }
            }
        }

        //Unfollow action
        bind(state.stopFollowList) { entries ->
            entries.forEach { entry ->
                if (entry is State.Failure) {
                    findViewById<CoordinatorLayout>(R.id.following_detail_content).snack(
                        string(
                            R.string.failed_unfollow
                        )
                    )
                }
            }
        }
    }
}

/**
 * Builds the trailing paging row. Each bind sends LoadMoreUserFollowers unless a load is Running
 * or has Failed, so showing the row requests the next page. After a failure, only the refresh card
 * sends the request again.
 */
fun loadMoreFollowers(state: DataLoadMore<List<FollowingItem>>) = showAs(R.layout.load_more) {
    if (state.loadMore !is Update.Running && state.loadMore !is Update.Failure) send(UserMsg.LoadMoreUserFollowers)
    findViewById<ProgressBar>(R.id.load_more_progress).beVisibleIf(state.loadMore == Update.Running)
    findViewById<LinearLayout>(R.id.load_more_error).beVisibleIf(state.loadMore is Update.Failure)
    if (state.loadMore is Update.Failure) {
        findViewById<TextView>(R.id.load_more_text).setText(string(R.string.failed_load_more))
        findViewById<CardView>(R.id.load_more_refresh).setOnClickListener { send(UserMsg.LoadMoreUserFollowers) }
    }
}

/**
 * Builds one row for a followed item. isLast swaps the thin divider for the big one. Exactly one
 * of the follow and unfollow buttons is shown, chosen by isFollowed, and each sends a message
 * carrying item.id. Failures of those actions are reported through the startFollowList and
 * stopFollowList bindings.
 */
fun View.showFollowingDetailItem(item: FollowingItem, isLast: Boolean): ListItem {
    return showAs(R.layout.user_profile_following_item) {

        findViewById<ImageView>(R.id.following_item_image).loadUserAvatar(item.image)
        findViewById<ImageView>(R.id.following_item_availability_iv).beVisibleIf(item.availabilityState != null)
        // The icon is set only for a non-null state. Otherwise the view stays hidden by the line
        // above.
        item.availabilityState?.let {
            findViewById<ImageView>(R.id.following_item_availability_iv).setImageResource(it.stateIcon)
        }
        findViewById<TextView>(R.id.following_item_name).text = item.username
        findViewById<CardView>(R.id.following_item_follow_button).beVisibleIf(!item.isFollowed)
        findViewById<CardView>(R.id.following_item_unfollow_button).beVisibleIf(item.isFollowed)

        findViewById<LinearLayout>(R.id.following_item_root).setOnClickListener { startPublisherDetailActivity(item.id) }
        findViewById<View>(R.id.following_item_divider).beGoneIf(isLast)
        findViewById<View>(R.id.following_item_divider_big).beVisibleIf(isLast)

        findViewById<CardView>(R.id.following_item_follow_button).setOnClickListener { send(PublisherMsg.Follow(item.id)) }
        findViewById<CardView>(R.id.following_item_unfollow_button).setOnClickListener { send(PublisherMsg.Unfollow(item.id)) }
    }
}
