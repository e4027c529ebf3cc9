package ui.streamingUI

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import common.extensions.string
import core.streaming.streaming.messages.RoomUser
import ui.dialog.BaseKonektrDialog

/**
 * This class is responsible for binding a block button to a user.
 * It implements the Function1 interface to use it as a lambda function.
 *
 * @property roomPresenter The RoomUser object representing the user to be blocked.
 * @property dialog The BaseKonektrDialog object representing the dialog containing the block button.
 */
internal class BlockButtonBinder(
    private val roomPresenter: RoomUser,
    private val dialog: BaseKonektrDialog
) : (View) -> Unit {

    /**
     * This function is called to bind the block button item.
     * It sets the text of the button using the user's name and assigns a click listener to the button.
     *
     * @param itemView The view of the block button item.
     */
    override fun invoke(itemView: View) {
        // Set the text of the block button using the user's name.
        itemView.findViewById<AppCompatButton>(R.id.btn_block).text = itemView.string(
            R.string.stream_room_menu_block_format_btn, roomPresenter.username
        )

        // Assign a click listener to the block button.
        itemView.findViewById<AppCompatButton>(R.id.btn_block)
            .setOnClickListener(BlockPublisherClick(itemView, roomPresenter, dialog))
    }

}
