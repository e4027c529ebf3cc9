/*
 * Renders the live rooms into the pager each time room data and a session arrive. Rooms already on
 * screen hand their player and media source to the new items, and players of rooms that dropped
 * out are released. After the real rooms come a copy of the first room and, if more can load, a
 * load-more page.
 */
package ui.homeUI

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.konektr.android.R
import common.DataLoadMore
import common.NestedScope
import common.showAs
import core.Session
import core.User

internal class LiveRoomsBinder(private val liveView: View): ((NestedScope, Pair<DataLoadMore<List<RoomVideoPairItem>>, Session>) -> Unit) {
    override fun invoke(bind: NestedScope, pair: Pair<DataLoadMore<List<RoomVideoPairItem>>, Session>) {
        val (data, session) = pair
        // An Undefined session yields no user; every other session kind passes its user on to
        // showRoomItem.
        val user: User? = when(session) {
            is Session.Undefined -> null
            is Session.Basic -> session.user
            is Session.Premium -> session.user
            is Session.Publisher -> session.user
        }

        val rooms = data.dataBundle.data

        // New data always ends the pull-to-refresh spinner, whether or not the list is empty.
        liveView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_wrapper).setRefreshing(false)

        if (rooms.isEmpty()) {
            pager?.showOnlyChanged(listOf(showAs(R.layout.no_livestream_screen)))
        } else {
            // These are the room items the pager shows now, matched against the new rooms by room
            // id.
            val mappedItems = (pager?.items?.map { it.data as RoomVideoPairItem? }?.filterNotNull()) ?: listOf()

            val items = rooms.map {
                // Process ViewControllers
                val shownItem = mappedItems.find { mappedItem ->
                    mappedItem.room.id == it.room.id
                }
                shownItem?.also { shown ->
                    it.roomVideoController?.apply {
                        // Rooms already shown keep their player and media source
                        player = shown.roomVideoController?.player
                        mediaSource =  shown.roomVideoController?.mediaSource
                    }
                }
                it
            }

            // Destroy dangling players
            mappedItems.forEach { oldItem ->
                val newItem = items.find {
                    it.room.id == oldItem.room.id
                }
                if(newItem == null && oldItem.room.id != -1L) { // If it is not present and is not the -1 copy we release it
                    oldItem.roomVideoController?.player?.release()
                }
            }

            val firstItem = items.firstOrNull()

            // Id -1 marks the copy so the release loop skips it. For rooms 7 and 9 the pager shows
            // 7, then 9, then a -1 copy of 7.
            val firstRoomCopy = firstItem?.let {
                it.copy(
                    room = it.room.copy(
                        id = -1L,
                        cover = it.room.cover.copy(
                            it.room.cover.image,
                            it.room.cover.video?.copy()
                        )
                    )
                )
            }


            // Keeps three pages on each side of the current one laid out offscreen.
            pager?.viewPager2?.offscreenPageLimit = 3
            // Pages go in this order: the real rooms, then the first-room copy, then a load-more
            // page when canLoadMore is true.
            pager?.showOnlyChanged(
                (items.map { showRoomItem(it, user) }) +
                    (firstRoomCopy?.let {
                        // The copy page uses LiveResetPager when it becomes visible, and
                        // LiveShowAsNoop for both detach and recycle.
                        listOf(
                            showAs(
                                R.layout.item_livestream_page,
                                it,
                                onVisible = LiveResetPager,
                                onDetach = LiveShowAsNoop,
                                onRecycle = LiveShowAsNoop
                            )
                        )
                    } ?: listOf())
                    + (if (data.canLoadMore) listOf(loadMoreRooms()) else listOf()))
        }
    }

}
