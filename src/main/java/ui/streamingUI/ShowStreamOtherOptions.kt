package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import core.RoomItem
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomUpdateData
import io.reactivex.subjects.PublishSubject
import ui.dialog.BaseKonektrDialog

/**
 * A lambda function that creates a dialog for other stream options.
 *
 * @param anchor The anchor view for the dialog.
 * @param onStopChallengeVideoSubject A PublishSubject that emits a Unit when the user chooses to stop the challenge video.
 * @param roomService The room service that provides information about the room.
 */
internal class ShowStreamOtherOptions(
    private val anchor: View,
    private val onStopChallengeVideoSubject: PublishSubject<Unit>,
    private val roomService: RoomService,
) : (NestedScope, Triple<RoomUpdateData, DataBundle<RoomItem>, Pair<Boolean, Long?>>) -> Unit {

    /**
     * Creates a dialog for other stream options.
     *
     * @param other A Triple containing the room update data, room item data, and a Pair whose Boolean value indicates whether a video is playing.
     */
    override fun invoke(scope: NestedScope, other: Triple<RoomUpdateData, DataBundle<RoomItem>, Pair<Boolean, Long?>>) {
        // Get the room update data, room item data, and video playing status from the input triple.
        val roomMessage = other.first
        // Each call builds and shows a new dialog from these values. A later emission opens
        // another dialog rather than updating an open one.
        val roomDetail = other.second
        val isVideoPlaying = other.third

        // The constructor takes the triple's parts in reverse order (playing flag, room item,
        // update data), so keep the arguments aligned when either side changes.
        val init = StreamOtherOptionsInit(
            isVideoPlaying,
            roomDetail,
            roomMessage,
            onStopChallengeVideoSubject,
            anchor,
            roomService
        )

        // Create the BaseKonektrDialog for the other options dialog.
        BaseKonektrDialog(
            // Get the context from the anchor view.
            anchor.context,
            // Use the layout ID "dialog_stream_other_options".
            R.layout.dialog_stream_other_options,
        ) { dialog, view -> init(dialog, view) }.show()
    }
}
