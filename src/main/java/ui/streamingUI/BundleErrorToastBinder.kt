/*
 * Turns a request result with no data into a toast: a failure shows its error message with a close
 * icon, and any other state leaves the view untouched.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.getMessage
import core.ApiError
import ui.homeUI.showCustomToast

internal class BundleErrorToastBinder(
    private val onView: View
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        state: State<ApiError, DataBundle<Unit>>
    ) {
        if (state is State.Failure) onView.showCustomToast(
            state.value.getMessage(onView.context), R.drawable.ic_close_white_16dp
        )
    }
}
