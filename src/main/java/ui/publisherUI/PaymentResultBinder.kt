/*
 * Reacts to a purchase result: success shows a confirmation dialog and reloads credits, failure
 * shows a snackbar, and both outcomes clear the purchase-confirming state.
 */
package ui.publisherUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import common.State
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.CallMsg
import core.UserMsg
import core.send
import ui.callUI.showPaymentSuccessDialog

internal class PaymentResultBinder(
    private val view: View
) : (NestedScope, State<ApiError, Unit>?) -> Unit {
    override fun invoke(nestScope: NestedScope, purchasedState: State<ApiError, Unit>?) {
        // A null state, like a loading one, falls to the else branch and changes nothing.
        when (purchasedState) {
            is State.Value<*> -> {
                // The dialog's callback returns immediately, so it adds no action when called.
                view.showPaymentSuccessDialog(PaymentSuccessCallback)
                view.send(UserMsg.ClearPurchaseConfirming)
                // Reload credits
                view.send(CallMsg.LoadCredits)
            }
            is State.Failure<*> -> {
                view.snack(view.string(R.string.failed_to_validate_purchase))
                view.send(UserMsg.ClearPurchaseConfirming)
            }
            else -> Unit
        }
    }
}
