package ui.streamingUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.valueOrNull
import core.ApiError
import core.RoomItem
import core.UserId
import ui.publisherUI.startPublisherDetailActivity

/**
 * Opens the room owner's profile in the publisher detail screen.
 *
 * @param anchor The view from which the activity is started, used to retrieve the parent activity context.
 */
internal class OpenOwnerProfile(private val anchor: View) :
    (NestedScope, Pair<Unit, State<ApiError, DataBundle<RoomItem>>>) -> Unit {

    /**
     * @param scope NestedScope in which the function is executed.
     * @param roomResponse A Pair containing a Unit and a State object with the room item data.
     *
     * This function extracts the room item from the State object, retrieves the owner's ID,
     * and starts the publisher detail screen using the retrieved user ID.
     */
    override fun invoke(scope: NestedScope, roomResponse: Pair<Unit, State<ApiError, DataBundle<RoomItem>>>) {
        // Extract the room item from the roomResponse state.
        roomResponse.second.valueOrNull?.data?.let { room ->
            // Retrieve the owner's ID from the room item.
            room.owner?.id?.let {
                // Start the publisher detail screen with the owner's ID.
                anchor.startPublisherDetailActivity(UserId(it.toString()))
            }
        }
    }
}
