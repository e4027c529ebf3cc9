package ui.streamingUI

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import common.DataBundle
import common.RecyclerListView
import common.showAs
import core.RoomItem
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomUpdateData
import io.reactivex.subjects.PublishSubject
import ui.dialog.BaseKonektrDialog

/**
 * A lambda function that initializes the stream other options dialog.
 *
 * @param isVideoPlaying A Pair whose Boolean value indicates whether a video is playing.
 * @param roomDetail The detail of the room, including the owner.
 * @param roomMessage The current state of the room, including accepted invitations.
 * @param onStopChallengeVideoSubject A PublishSubject that emits a Unit when the user chooses to stop the challenge video.
 * @param anchor The anchor view for the dialog.
 * @param roomService The room service that provides information about the room.
 */
internal class StreamOtherOptionsInit(
    private val isVideoPlaying: Pair<Boolean, Long?>,
    private val roomDetail: DataBundle<RoomItem>,
    private val roomMessage: RoomUpdateData,
    private val onStopChallengeVideoSubject: PublishSubject<Unit>,
    private val anchor: View,
    private val roomService: RoomService,
) : (BaseKonektrDialog, View) -> Unit {

    /**
     * Initializes the stream other options dialog.
     *
     * @param dialog The dialog to be initialized.
     * @param view The view of the dialog.
     */
    override fun invoke(dialog: BaseKonektrDialog, view: View) {
        // Get the return live button from the view.
        view.findViewById<AppCompatButton>(R.id.return_live_btn).apply {
            // Set the button's visibility based on whether a video is playing.
            visibility = if (isVideoPlaying.first) View.VISIBLE else View.GONE
        }

        // Set the click listener for the return live button.
        view.findViewById<AppCompatButton>(R.id.return_live_btn)
            .setOnClickListener(
                // Emit a Unit to the onStopChallengeVideoSubject and dismiss the dialog.
                StopChallengeVideoClick(onStopChallengeVideoSubject, dialog)
            )

        // Set the click listener for the ok button.
        view.findViewById<AppCompatButton>(R.id.btn_ok)
            .setOnClickListener(
                // Dismiss the dialog.
                DismissClick(dialog)
            )

        // Set the click listener for the report button.
        view.findViewById<AppCompatButton>(R.id.btn_report)
            .setOnClickListener(
                // Send a message to report the room and dismiss the dialog.
                ReportRoomClick(anchor, roomService, dialog)
            )

        // Show the block buttons in the block user recycler view.
        view.findViewById<RecyclerListView>(R.id.block_user_rv).show(
            // Get the list of participants for the block user recycler view.
            (listOf(roomDetail.data.owner) + roomMessage.acceptedInvitations.map {
                // The owner always comes first, followed by each accepted invitation's user in
                // list order. Nothing removes duplicates, so a user present twice gets two block
                // buttons. With no accepted invitations, only the owner's button is shown.
                it.user
            }).map {
                // One block-button row per participant. The binder labels the button with that
                // user's name, sends a block message for that user's id and dismisses this same
                // options dialog.
                showAs(
                    // Set the layout for the user item.
                    R.layout.item_block_user_btn,
                    // Set the binder for the user item.
                    show = BlockButtonBinder(it, dialog),
                )
            }
        )
    }

}
