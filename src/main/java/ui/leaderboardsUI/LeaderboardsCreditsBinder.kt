/*
 * Reacts to a room lookup result paired with the viewer's id and credit data. For a room owned by
 * that viewer, it either routes the room to the reserve flow or opens the stream viewer. A failed
 * lookup shows an error toast. Loading and any other state leave the view untouched.
 */
package ui.leaderboardsUI

import android.view.View

import common.DataBundle
import common.NestedScope
import common.State

import core.ApiError
import core.RoomItem

import ui.homeUI.reserveRoom
import ui.homeUI.showCustomToast
import ui.streamingUI.StreamViewerActivity

import com.konektr.android.R

class LeaderboardsCreditsBinder(
    private val leaderboardsView: View
) : (NestedScope, Pair<Pair<State<ApiError, DataBundle<RoomItem>>, Long?>, DataBundle<Int>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        response: Pair<Pair<State<ApiError, DataBundle<RoomItem>>, Long?>, DataBundle<Int>>
    ) {
        // The id is nullable. When it is null, the owner check below fails and nothing happens
        // even on success.
        val (state, userId) = response.first
        val creditsBundle = response.second
        when (state) {
            is State.Value -> {
                val updatedRoomItem = state.value.data
                val ownerId = updatedRoomItem.owner.id
                if (userId != null && ownerId == userId) {
                    // A locked room, or one whose reserved flag is exactly false, goes to
                    // reserveRoom with the credits data. Only an unlocked room not marked false
                    // falls through to streaming.
                    if (!updatedRoomItem.unlocked || updatedRoomItem.reserved == false) {
                        leaderboardsView.reserveRoom(updatedRoomItem, creditsBundle.data, false)
                    } else {
                        StreamViewerActivity.start(leaderboardsView.context, updatedRoomItem.id)
                    }
                }
            }
            is State.Failure -> leaderboardsView.showCustomToast(
                leaderboardsView.context.getString(R.string.error_title),
                R.drawable.ic_close_white_16dp
            )
            else -> {}
        }
    }
}
