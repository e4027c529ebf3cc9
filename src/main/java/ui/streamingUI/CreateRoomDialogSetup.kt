/*
 * Wires the three buttons of the room dialog once its layout is attached. The current-room button
 * opens the stream for the room in state, the create-new button sends a room delete and dismisses,
 * and cancel finishes the screen. The outer view gives the listeners the activity; v is only the
 * dialog layout.
 */
package ui.streamingUI

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import common.DataBundle
import common.State
import core.ApiError
import core.RoomItem
import ui.dialog.BaseKonektrDialog

class CreateRoomDialogSetup(
    private val view: View,
    private val state: State<ApiError, DataBundle<RoomItem>>
) : (BaseKonektrDialog, View) -> Unit {
    override fun invoke(dialog: BaseKonektrDialog, v: View) {
        v.findViewById<AppCompatButton>(R.id.user_current_button)
            .setOnClickListener(RoomPickClickListener(view, state))
        v.findViewById<AppCompatButton>(R.id.create_new_button)
            .setOnClickListener(RoomDeleteClickListener(view, state, dialog))
        v.findViewById<AppCompatButton>(R.id.cancel_button)
            .setOnClickListener(DialogCancelClickListener(view))
    }
}
