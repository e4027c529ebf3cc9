/*
 * Opens StreamPresentActivity for the room id in state, then finishes the current screen; state
 * must be State.Value or the cast throws.
 */
package ui.streamingUI

import android.view.View
import common.DataBundle
import common.State
import common.extensions.finish
import core.ApiError
import core.RoomItem

class RoomPickClickListener(
    private val view: View,
    private val state: State<ApiError, DataBundle<RoomItem>>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        StreamPresentActivity.start(view.context, (state as State.Value).value.data.id)
        view.finish()
    }
}
