/*
 * Opens the stream screen for the room held in the bound state.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.State
import core.ApiError
import core.RoomItem
import ui.streamingUI.StreamPresentActivity

internal class ActiveLiveStreamClickListener(
    private val profileView: View,
    private val state: State<ApiError, DataBundle<RoomItem>>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The cast relies on ActiveLiveStreamBinder attaching this listener only for a
        // State.Value.
        StreamPresentActivity.start(profileView.context, (state as State.Value).value.data.id)
    }
}
