/*
 * Handles the purchase validation result. Success shows the payment success dialog with a callback
 * that does nothing, and failure shows a snackbar. Each outcome then sends
 * ClearPurchaseConfirming, and any other state changes nothing.
 */
package ui.callUI

import android.view.View

import com.konektr.android.R

import common.NestedScope
import common.State
import common.extensions.snack
import common.extensions.string

import core.ApiError
import core.UserMsg
import core.send

class CallViewPurchaseResult (val callView: View) : Function2<NestedScope, State<ApiError, Unit>, Unit> {
    override fun invoke(scope: NestedScope, purchaseValidationState: State<ApiError, Unit>) {
        if (purchaseValidationState is State.Value) {
            callView.showPaymentSuccessDialog(CallViewPaymentSuccessCallback)
            callView.send(UserMsg.ClearPurchaseConfirming)
        } else if (purchaseValidationState is State.Failure) {
            callView.snack(callView.string(R.string.failed_to_validate_purchase))
            callView.send(UserMsg.ClearPurchaseConfirming)
        }
    }
}
