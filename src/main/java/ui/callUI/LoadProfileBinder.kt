/*
 * Asks for otherUserId's profile to be loaded whenever either of the two paired states emits. The
 * state values themselves are ignored.
 */
package ui.callUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.UserId
import core.UserMsg
import core.send

class LoadProfileBinder(
    private val callView: View,
    private val otherUserId: UserId
) : (NestedScope, Pair<State<ApiError, DataBundle<Unit>>, State<ApiError, DataBundle<Unit>>>) -> Unit {

    override fun invoke(
        scope: NestedScope,
        it: Pair<State<ApiError, DataBundle<Unit>>, State<ApiError, DataBundle<Unit>>>
    ) {
        callView.send(UserMsg.LoadUserProfile(otherUserId))
    }
}
