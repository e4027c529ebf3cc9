/*
 * Reacts to the payment URL state. A value opens PaymentGateActivity with that URL as an extra,
 * started for result with request code 10. A failure shows a snackbar, and any other state does
 * nothing.
 */
package ui.articlesUI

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
import kotlin.jvm.internal.Lambda
import ui.profileUI.PaymentGateActivity

internal class PaymentUrlBind(private val view: View) : Lambda<Unit>(2), ((NestedScope, State<ApiError, DataBundle<PaymentUrl>>) -> Unit) {
    override fun invoke(bind: NestedScope, url: State<ApiError, DataBundle<PaymentUrl>>) {
        if(url is State.Value) {
            val activity = view.getActivity()
            val intent = Intent(view.context, PaymentGateActivity::class.java)
            intent.putExtra("konektr.EXTRA_PAYMENT_GATE_URL", url.value.data.url)
            activity.startActivityForResult(intent, 10)
            // This is sent in both branches, so the stored URL state is reset once it has been
            // acted on.
            view.send(UserMsg.ClearPaymentUrl)
        } else if (url is State.Failure) {
            view.snack("Failed to create purchase")
            view.send(UserMsg.ClearPaymentUrl)
        }
    }
}
