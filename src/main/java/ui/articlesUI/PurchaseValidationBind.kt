/*
 * Reacts to the outcome of validating a purchase. Success shows the payment success dialog with an
 * empty callback and reloads credits, and failure shows a snackbar. Both clear the confirming
 * flag, and other states are ignored.
 */
package ui.articlesUI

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
import kotlin.jvm.internal.Lambda
import ui.callUI.showPaymentSuccessDialog

internal class PurchaseValidationBind(private val view: View) : Lambda<Unit>(2), ((NestedScope, State<ApiError, Unit>) -> Unit) {
    override fun invoke(bind: NestedScope, state: State<ApiError, Unit>) {
        if(state is State.Value) {
            view.showPaymentSuccessDialog {  }
            // The confirming flag is cleared in both branches, before credits are reloaded, so the
            // confirming state ends whatever the result.
            view.send(UserMsg.ClearPurchaseConfirming)
            //Refresh credits
            view.send(CallMsg.LoadCredits)
        } else if (state is State.Failure){
            view.snack(view.string(R.string.failed_to_validate_purchase))
            view.send(UserMsg.ClearPurchaseConfirming)
        }
    }
}
