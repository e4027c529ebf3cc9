/*
 * After a successful response that carries no payload, asks for the room to be reloaded by sending
 * GetRoom; failures trigger no reload.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import common.State
import common.DataBundle
import core.ApiError
import core.RoomsMsg
import core.send
import core.streaming.RoomService
import kotlin.Unit

internal class OnViewRoomRefresher(
    private val view: View,
    private val roomService: RoomService,
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
    override fun invoke(bind: NestedScope, state: State<ApiError, DataBundle<Unit>>) {
        if (state is State.Value) {
            // roomNumber is read from the service at send time, not at construction.
            view.send(RoomsMsg.GetRoom(roomService.roomNumber))
        }
    }
}
