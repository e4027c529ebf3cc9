/*
 * Shows an error toast with the failure's message and a close icon when a State whose value is
 * Unit fails; every other state has no effect.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import common.State
import common.getMessage
import core.ApiError
import ui.homeUI.showCustomToast

internal class UnitStateErrorToastBinder(
    private val onView: View
) : (NestedScope, State<ApiError, Unit>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        result: State<ApiError, Unit>
    ) {
        when (result) {
            is State.Failure -> onView.showCustomToast(
                result.value.getMessage(onView.context),
                R.drawable.ic_close_white_16dp
            )
            else -> Unit
        }
    }
}
