/*
 * Reacts to the payment URL state. On success it opens PaymentGateActivity with the URL, expecting
 * a result under request code 10. On failure it shows a snackbar, and in both cases it clears the
 * stored URL.
 */
package ui

import android.content.Intent
import android.view.View

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.activity
import common.extensions.snack

import core.ApiError
import core.PaymentUrl
import core.UserMsg
import core.send

import kotlin.Unit

import ui.profileUI.PaymentGateActivity

internal class ConversationDetailPaymentUrlBinder(
  private val view: View
) : (NestedScope, State<ApiError, DataBundle<PaymentUrl>>) -> Unit {

  override fun invoke(p1: NestedScope, p2: State<ApiError, DataBundle<PaymentUrl>>) {
    val url = p2

    if (url is State.Value) {
      val activity = view.activity
      val intent = Intent(view.context, PaymentGateActivity::class.java)
      intent.putExtra("konektr.EXTRA_PAYMENT_GATE_URL", url.value.data.url)
      activity.startActivityForResult(intent, 10)
      // Clearing right after launch means a repeated emission of this same Value state cannot open
      // the gate a second time.
      view.send(UserMsg.ClearPaymentUrl)
    }else if(url is State.Failure){
      view.snack("Failed to create purchase")
      view.send(UserMsg.ClearPaymentUrl)
    }
  }
}
