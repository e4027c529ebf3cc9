package ui.streamingUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.valueOrNull
import core.ApiError
import core.RoomItem
import ui.dialog.streamShareDialog

/**
 * This class is responsible for showing the stream share dialog.
 *
 * @property anchor The view from which the dialog is anchored.
 */
internal class ShowStreamShare(
    private val anchor: View,
) : (NestedScope, Pair<Unit, State<ApiError, DataBundle<RoomItem>>>) -> Unit {

    /**
     * Invoked when the stream share dialog is to be shown.
     *
     * @param roomPair The room data.
     */
    override fun invoke(scope: NestedScope, roomPair: Pair<Unit, State<ApiError, DataBundle<RoomItem>>>) {
        // Get the room data.
        val roomDetail = roomPair.second.valueOrNull

        // Check if the room data is available.
        if (roomDetail != null) {
            // Show the stream share dialog.
            anchor.streamShareDialog(roomDetail.data)
        }
    }

}
