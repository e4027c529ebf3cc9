/*
 * Renders the leaderboard list from three inputs: the paged user state, a map of presenter
 * statuses by user id, and the active filter. On each Value it asks the streaming socket for the
 * states of every listed user. It then diffs the rows into the recycler, adding a load-more row
 * when more pages exist. A per-item payload list names which parts of a row changed, so unchanged
 * parts are not rebound. The refresh spinner follows Loading, and Failure shows a toast without
 * touching the list.
 */
package ui.leaderboardsUI

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import common.DataLoadMore
import common.NestedScope
import common.RecyclerListView
import common.State
import common.Update
import common.extensions.beGone
import common.showAs

import core.ApiError
import core.UserMsg
import core.send
import core.streamingSocketClient
import core.streaming.streaming.messages.PresenterStatus
import core.streaming.streaming.messages.UserStatesMessage
import core.streaming.streaming.send

import com.konektr.android.R

import ui.homeUI.showCustomToast

class LeaderboardsUsersBinder(
    private val leaderboardsView: View
) : (NestedScope, Pair<Pair<State<ApiError, DataLoadMore<LeaderboardUserWrapper>>, Map<Long, PresenterStatus>>, LeaderboardsFilter>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        response: Pair<Pair<State<ApiError, DataLoadMore<LeaderboardUserWrapper>>, Map<Long, PresenterStatus>>, LeaderboardsFilter>
    ) {
        val (stored, filter) = response
        val (state, userStatesMap) = stored
        val refreshLayout = leaderboardsView.findViewById<SwipeRefreshLayout>(R.id.leaderboard_refresh_layout)
        // The spinner is cleared on every non-Loading state, including Failure, so it cannot stay
        // stuck after an error.
        refreshLayout.isRefreshing = state is State.Loading
        if (state is State.Value) {
            // For example, 8 users with no load-more running scrolls back to the top. With 25
            // users, or while a page fetch is Running, the current position is kept so appending
            // does not jump.
            if (state.value.dataBundle.data.list.size <= 10 && state.value.loadMore !is Update.Running) {
                leaderboardsView.findViewById<RecyclerListView>(R.id.leaderboards_rv).scrollToPosition(0)
            }
            val users = state.value.dataBundle.data.list
            val userIds = users.map { it.id }
            // This is sent on every Value emission with the full id list, even when the list is
            // unchanged.
            streamingSocketClient.send(UserStatesMessage(userIds = userIds))
            leaderboardsView.findViewById<RecyclerListView>(R.id.leaderboards_rv).apply {
                // Each user row gets four blocks: a partial bind, an identity check, a change
                // detector and a full bind.
                showOnlyChanged(
                    users.mapIndexed { index, it ->
                        val userStatus = userStatesMap[it.id]
                        // The index is the row's position in this list. A user who moves up or
                        // down therefore produces a differing index and triggers an Index payload.
                        val item = LeaderboardUserWithStatus(it, index, filter, userStatus)
                        R.layout.item_leaderboards_user.showAs(
                            item,
                            { v, _, payload ->
                                // Partial rebinds carry the changed payloads as a nested list
                                val payloads = payload.firstOrNull { entry -> entry is List<*> } as? List<*>
                                // When no nested list is found, an empty payload list is passed to
                                // loadUserView.
                                v.loadUserView(item, payloads?.filterIsInstance<Payload>() ?: emptyList())
                            },
                            { itemA, itemB ->
                                if (itemA is LeaderboardUserWithStatus && itemB is LeaderboardUserWithStatus && itemA.user.id == itemB.user.id) {
                                    // Rows are the same item when they hold the same user id,
                                    // regardless of rank, filter or status.
                                    true
                                } else {
                                    false
                                }
                            },
                            { itemA, itemB ->
                                val payloads = mutableListOf<Payload>()
                                // Each differing aspect adds its own payload. For example, a user
                                // who changed rank and follow state yields Index and Following, so
                                // only those parts are refreshed.
                                payloads.apply {
                                    if (itemA is LeaderboardUserWithStatus && itemB is LeaderboardUserWithStatus) {
                                        if (itemA.filter != itemB.filter) {
                                            add(Payload.FilterType)
                                        }
                                        if (itemA.status != itemB.status) {
                                            add(Payload.Stream)
                                        }
                                        if (itemA.user.isFollowed != itemB.user.isFollowed) {
                                            add(Payload.Following)
                                        }
                                        if (itemA.index != itemB.index) {
                                            add(Payload.Index)
                                        }
                                        if (itemA.user.id != itemB.user.id) {
                                            add(Payload.User)
                                        }
                                    }
                                }
                            }
                        ) {
                            // A full bind passes every payload, so all parts of the row are drawn.
                            loadUserView(
                                item,
                                listOf(
                                    Payload.User,
                                    Payload.Index,
                                    Payload.Stream,
                                    Payload.Following,
                                    Payload.FilterType
                                )
                            )
                        }
                    } + if (state.value.canLoadMore) {
                        // The load-more row is appended after the users only when canLoadMore is
                        // true.
                        listOf(
                            R.layout.load_more.showAs {
                                // Requests the next page with the current filter, then hides the
                                // row's refresh card and text.
                                this.send(UserMsg.GetMoreLeaderboard(filter))
                                findViewById<CardView>(R.id.load_more_refresh).beGone()
                                findViewById<TextView>(R.id.load_more_text).beGone()
                            }
                        )
                    } else emptyList()
                )
            }
        } else if (state is State.Failure) {
            // Failure leaves the previously shown rows in place and only shows a toast.
            leaderboardsView.showCustomToast(
                leaderboardsView.context.getString(R.string.error_title),
                R.drawable.ic_close_white_16dp
            )
        }
    }
}
