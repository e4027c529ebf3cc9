/*
 * After a request completes, asks for fresh data on the given room by sending GetRoom, but only
 * when the state is a State.Value; any other state or null sends nothing.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.RoomItem
import core.RoomsMsg
import core.send

class RoomItemFetchOnSuccess(
    private val view: View,
    private val room: RoomItem
) : (NestedScope, State<ApiError, DataBundle<Unit>>?) -> Unit {
    override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<Unit>>?) {
        if (state is State.Value) {
            view.send(RoomsMsg.GetRoom(room.id))
        }
    }
}
