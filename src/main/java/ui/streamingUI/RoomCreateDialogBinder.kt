/*
 * Reacts to room state updates by showing the create-new-room dialog only when the state holds a
 * value; any other State subtype shows nothing.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.getActivity
import core.ApiError
import core.RoomItem
import ui.dialog.BaseKonektrDialog

class RoomCreateDialogBinder(private val view: View) :
    (NestedScope, State<ApiError, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<RoomItem>>) {
        // This check is what lets the dialog's listeners cast state to State.Value without
        // throwing.
        if (state is State.Value) {
            BaseKonektrDialog(
                ctx = view.getActivity(),
                layoutId = R.layout.dialog_streaming_create_new,
                onAttach = CreateRoomDialogSetup(view, state)
            ).show()
        }
    }
}
