package ui.streamingUI

import android.view.View
import core.PublisherMsg
import core.UserId
import core.send
import core.streaming.streaming.messages.RoomUser
import ui.dialog.BaseKonektrDialog

/**
 * This class implements the View.OnClickListener interface to handle the block button click.
 *
 * @param anchor The anchor view used for sending the message.
 * @param roomPresenter The RoomUser representing the user to be blocked.
 * @param dialog The dialog that contains the block button.
 */
class BlockPublisherClick(
    private val anchor: View,
    private val roomPresenter: RoomUser,
    private val dialog: BaseKonektrDialog,
) : View.OnClickListener {

    /**
     * This function is called when the user clicks the block button.
     * It sends a message to block the user then dismisses the dialog.
     */
    override fun onClick(view: View) {
        // Send a message to block the user using the anchor view.
        anchor.send(
            // Create a PublisherMsg.BlockPublisher message with the user ID to block.
            PublisherMsg.BlockPublisher(
                UserId(roomPresenter.id.toString())
            )
        )

        // Dismiss the dialog.
        dialog.dismiss()
    }
}
