package ui.streamingUI

import android.view.View
import core.RoomsMsg
import core.send
import core.streaming.RoomService
import ui.dialog.BaseKonektrDialog

/**
 * Class that handles the click event on the "Report Room" button.
 *
 * @param anchor The anchor view, used to send the report message.
 * @param roomService The room service, used to get the room number.
 * @param dialog The dialog, used to dismiss it.
 */
class ReportRoomClick(
    private val anchor: View,
    private val roomService: RoomService,
    private val dialog: BaseKonektrDialog,
) : View.OnClickListener {

    /**
     * Called when the user clicks on the "Report Room" button.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // Send a message to report the room.
        anchor.send(
            // Use the room service to get the room number.
            RoomsMsg.ReportRoom(roomService.roomNumber),
        )

        // Dismiss the dialog.
        dialog.dismiss()
    }
}
