/*
 * Opens PaymentGateActivity with the payment URL once one is created, or shows a snackbar on
 * failure, and then sends ClearPaymentUrl in both outcomes; any other state is ignored.
 */
package ui.callUI

import android.content.Intent
import android.view.View

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.getActivity
import common.extensions.snack

import core.ApiError
import core.PaymentUrl
import core.UserMsg
import core.send

import ui.profileUI.PaymentGateActivity

class CallViewPaymentUrl (val callView: View) : Function2<NestedScope, State<ApiError, DataBundle<PaymentUrl>>, Unit> {
    override fun invoke(scope: NestedScope, url: State<ApiError, DataBundle<PaymentUrl>>) {
        if (url is State.Value) {
            val activity = callView.getActivity()
            val intent = Intent(callView.context, PaymentGateActivity::class.java)
            val payment = url.value.data
            intent.putExtra("konektr.EXTRA_PAYMENT_GATE_URL", payment.url)
            // Started for a result with request code 10, so the hosting activity's
            // onActivityResult receives the outcome under that code.
            activity.startActivityForResult(
                intent,
                10
            )

            callView.send(UserMsg.ClearPaymentUrl)
        } else if (url is State.Failure) {
            callView.snack("Failed to create purchase")
            callView.send(UserMsg.ClearPaymentUrl)
        }
    }
}
