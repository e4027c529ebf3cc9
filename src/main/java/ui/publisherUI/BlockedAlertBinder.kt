/*
 * Shows an alert with an OK button once the block request reports a value.
 */
package ui.publisherUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.alert
import core.ApiError

internal class BlockedAlertBinder(
    private val view: View
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
    override fun invoke(nestScope: NestedScope, blockedState: State<ApiError, DataBundle<Unit>>) {
        // Loading and failure states show nothing, so the alert appears only on success.
        if (blockedState is State.Value<*>) {
            view.alert("User was blocked", R.string.button_ok)
        }
    }
}
