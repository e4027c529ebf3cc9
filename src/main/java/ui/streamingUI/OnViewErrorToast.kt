/*
 * Shows a toast with a close icon whenever the observed state is a Failure; every other state is
 * ignored.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import common.State
import common.getMessage
import core.ApiError
import com.konektr.android.R
import kotlin.Unit
import ui.homeUI.showCustomToast

internal class OnViewErrorToast(private val view: View) :
    (NestedScope, State<ApiError, Unit>) -> Unit {
    override fun invoke(bind: NestedScope, it: State<ApiError, Unit>) {
        if (it is State.Failure) {
            // The text comes from the ApiError, resolved with the view's context.
            view.showCustomToast(
                it.value.getMessage(view.context),
                R.drawable.ic_close_white_16dp,
            )
        }
    }
}
