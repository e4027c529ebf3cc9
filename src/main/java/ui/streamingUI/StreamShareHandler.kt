/*
 * Opens the share dialog for a room once its load state holds a value; the Unit half of the pair
 * is ignored.
 */
package ui.streamingUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.valueOrNull
import core.ApiError
import core.RoomItem
import ui.dialog.streamShareDialog

class StreamShareHandler(private val view: View) : (NestedScope, Pair<Unit, State<ApiError, DataBundle<RoomItem>>>) -> Unit {
    override fun invoke(bind: NestedScope, pair: Pair<Unit, State<ApiError, DataBundle<RoomItem>>>) {
        // When valueOrNull gives null, nothing opens.
        pair.second.valueOrNull?.let { room ->
            view.streamShareDialog(room.data)
        }
    }
}
