/*
 * Shows a toast for the outcome of a room reservation, with a check icon on success and a close
 * icon on failure.
 */
package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError

internal class ReserveResultHandler(private val reserveRoomView: View): ((NestedScope, State<out ApiError, DataBundle<Long>>) -> Unit) {
    override fun invoke(p1: NestedScope, p2: State<out ApiError, DataBundle<Long>>) {
        // Any State other than Value or Failure is ignored, and no toast appears.
        when(p2) {
            is State.Value -> {
                // The Long held in the bundle is not read here; only success matters.
                reserveRoomView.showCustomToast(
                    "Stream succesfully reserved. When time is up we will notify you",
                    R.drawable.ic_check_white_24dp
                )
            }
            is State.Failure ->  {
                reserveRoomView.showCustomToast(
                    "Could not reserve a room",
                    R.drawable.ic_close_white_16dp
                )
            }
            else -> {}
        }
    }
}
