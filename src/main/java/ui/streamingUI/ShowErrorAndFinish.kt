/*
 * On failure, shows the error's message as a toast with a close icon and then finishes the host.
 * Any other state does nothing.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.finish
import common.getMessage
import core.ApiError
import ui.homeUI.showCustomToast

class ShowErrorAndFinish(private val view: View) :
  (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
  override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<Unit>>) {
    if (state is State.Failure) {
      val error = state.value

      view.showCustomToast(
        error.getMessage(view.context),
        R.drawable.ic_close_white_16dp
      )

      view.finish()
    }
  }
}
