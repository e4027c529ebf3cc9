/*
 * Handles a room lookup that failed with a 404: it shows a room-not-found toast, asks for the
 * rooms list to be refreshed, and closes the screen.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.finish
import common.isErrorCode
import core.ApiError
import core.RoomItem
import core.RoomsMsg
import core.send
import ui.homeUI.showCustomToast

internal class RoomNotFoundBinder(
    private val onView: View
) : (NestedScope, State<ApiError, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        result: State<ApiError, DataBundle<RoomItem>>
    ) {
        // Both conditions must hold, so a success or a failure with any other code, such as 500,
        // does nothing here.
        if (result is State.Failure && result.value.isErrorCode(404)) {
            onView.showCustomToast(
                onView.context.getString(R.string.stream_room_not_found_error),
                R.drawable.ic_close_white_16dp
            )
            onView.send(RoomsMsg.RefreshRooms)
            onView.finish()
        }
    }
}
