/*
 * Sends a DeleteRoom message carrying the id of the room in state, then dismisses the dialog.
 */
package ui.streamingUI

import android.view.View
import common.DataBundle
import common.State
import core.ApiError
import core.RoomItem
import core.RoomsMsg
import core.send
import ui.dialog.BaseKonektrDialog

class RoomDeleteClickListener(
    private val view: View,
    private val state: State<ApiError, DataBundle<RoomItem>>,
    private val dialog: BaseKonektrDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The cast holds because RoomCreateDialogBinder builds this dialog only for State.Value.
        view.send(RoomsMsg.DeleteRoom((state as State.Value).value.data.id))
        dialog.dismiss()
    }
}
