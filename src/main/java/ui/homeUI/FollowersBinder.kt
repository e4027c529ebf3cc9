/*
 * Once the followings list state holds a value, subscribes the user state service to state updates
 * for every listed user. Loading, failure and null states do nothing.
 */
package ui.homeUI

import android.view.View
import common.DataLoadMore
import common.NestedScope
import common.State
import core.ApiError
import core.FollowingItem
import core.state

internal class FollowersBinder(
    private val profileView: View,
) : (NestedScope, State<ApiError, DataLoadMore<List<FollowingItem>>>?) -> Unit {
    override fun invoke(p1: NestedScope, state: State<ApiError, DataLoadMore<List<FollowingItem>>>?) {
        when (state) {
            is State.Failure -> Unit
            State.Loading -> {}
            is State.Value -> {
                val followingListIds = state.value.dataBundle.data
                // Each item contributes it.id.id, so a list of three followings gives one
                // subscribe call with three ids.
                profileView.state.userStateService.subscribeToUserStates(followingListIds.map { it.id.id })
            }
            null -> {}
            else -> {}
        }
    }
}
