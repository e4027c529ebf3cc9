/*
 * Mirrors room-list loading on the swipe-refresh indicator: a failure shows an error toast and
 * stops the spinner, while loading starts it.
 */
package ui.homeUI

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import common.DataLoadMore
import common.NestedScope
import common.State
import core.ApiError
import core.RoomListWrapper
import com.konektr.android.R

class LiveRefreshState(
    private val view: View
) : (NestedScope, State<ApiError, DataLoadMore<RoomListWrapper>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        rooms: State<ApiError, DataLoadMore<RoomListWrapper>>
    ) {
        // Any other state, such as a loaded value, leaves the indicator untouched here.
        when (rooms) {
            is State.Failure -> {
                view.showCustomToast(
                    "Something went wrong",
                    R.drawable.ic_close_white_16dp
                )
                // Stops the spinner so a failed load does not leave it spinning.
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_wrapper).isRefreshing = false
            }
            is State.Loading -> {
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_wrapper).isRefreshing = true
            }
            else -> {}
        }
    }
}
