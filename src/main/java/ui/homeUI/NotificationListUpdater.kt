/*
 * Renders notification list state into the notifications screen. It drives the swipe-refresh
 * spinner for each state and rebuilds the recycler items only for loaded values. Each notification
 * becomes an item, preceded by a day header when it is the first one or falls on a different day
 * from the one before it. A load-more item is appended while more pages exist. The user type is
 * read from a shared reference at each update, so the value current then is what goes to
 * notificationItem.
 */
package ui.homeUI

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.konektr.android.R
import common.DataLoadMore
import common.ListItem
import common.NestedScope
import common.RecyclerListView
import common.State
import common.Update
import common.extensions.isOnSameDay
import core.ApiError
import core.NotificationList
import core.UserType
import kotlin.jvm.internal.Ref

private class NotificationListUpdater(
        val notificationView: View,
        private val userType: Ref.ObjectRef<UserType>
) : (NestedScope, State<ApiError, DataLoadMore<NotificationList>>) -> Unit {
    override fun invoke(s: NestedScope, state: State<ApiError, DataLoadMore<NotificationList>>) {
        // The spinner shows while loading, or while a loaded value still reports its refresh or
        // update as Running. Because && binds tighter than ||, the Value check guards both
        // property reads.
        val isRefreshing =
                state is State.Loading || state is State.Value
                        && (state.value.dataBundle.refresh == Update.Running
                        || state.value.dataBundle.update == Update.Running)
        notificationView.findViewById<SwipeRefreshLayout>(R.id.notification_swiperefresh).isRefreshing = isRefreshing
        when (state) {
            is State.Value -> {
                val list = state.value.dataBundle.data.list.flatMapIndexed { index, data ->
                    // A day header precedes the first item and every item that starts a new day
                    var showTimeStamp = index == 0
                    // Example: items at indexes 0, 1 and 2 falling on days A, A and B produce
                    // header, item, item, header, item.
                    if (!showTimeStamp && index != 0) {
                        showTimeStamp = index > 0 && !data.timestamp.isOnSameDay(
                                state.value.dataBundle.data.list[index - 1].timestamp
                        )
                    }
                    val list = mutableListOf<ListItem>()
                    if (showTimeStamp) {
                        list.add(dayItem(data))
                    }
                    list.add(notificationView.notificationItem(data, userType.element))
                    list
                }
                // showOnlyChanged gets the full list on every update. The load-more item, built
                // from the current value, goes last only when canLoadMore is true.
                notificationView.findViewById<RecyclerListView>(R.id.notifications_rv)
                        .showOnlyChanged(list + if (state.value.canLoadMore) {listOf(loadMoreNotifications(state.value))} else {listOf()})
            }
            is State.Failure -> {

            }
            else -> {}
        }

    }
}
