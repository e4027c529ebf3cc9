/*
 * Reacts to the outcome of a request with no data: success closes the hosting activity, and
 * failure keeps the screen open and shows the error message as a toast with a close icon.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.activity
import common.getMessage
import core.ApiError
import ui.homeUI.showCustomToast

internal class BundleFinishOrToastBinder(
    private val onView: View
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        state: State<ApiError, DataBundle<Unit>>
    ) {
        // A state that is neither Value nor Failure matches neither branch and does nothing.
        if (state is State.Value) onView.activity.finish()
        else if (state is State.Failure)
            onView.showCustomToast(
                state.value.getMessage(onView.context), R.drawable.ic_close_white_16dp
            )
    }
}
