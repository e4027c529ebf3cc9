/*
 * Reports the result of a purchase validation: a value shows the payment success dialog and a
 * failure shows a snackbar. In both cases ClearPurchaseConfirming is sent afterwards, while other
 * states do nothing.
 */
package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import common.State
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.UserMsg
import core.send
import ui.callUI.showPaymentSuccessDialog

public class PurchaseResultHandler(private val discoverView: View) : Function2<NestedScope, State<ApiError, Unit>, Unit> {
    override fun invoke(scope: NestedScope, state: State<ApiError, Unit>) {
        when (state) {
            is State.Value -> {
                discoverView.showPaymentSuccessDialog { /* Do Nothing  */ }
                discoverView.send(UserMsg.ClearPurchaseConfirming)
            }
            is State.Failure -> {
                discoverView.snack(discoverView.string(R.string.failed_to_validate_purchase))
                discoverView.send(UserMsg.ClearPurchaseConfirming)
            }
            else -> {}
        }
    }
}
