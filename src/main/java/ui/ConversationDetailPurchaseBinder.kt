/*
 * Handles the result of purchase confirmation. Success shows the payment success dialog with a
 * no-op callback, and failure shows a localized snackbar. Either outcome clears the confirming
 * state, so one result is acted on only once.
 */
package ui

import android.view.View

import common.NestedScope
import common.State
import common.extensions.snack
import common.extensions.string

import core.ApiError
import core.UserMsg
import core.send

import kotlin.Unit

import ui.callUI.showPaymentSuccessDialog

import com.konektr.android.R

internal class ConversationDetailPurchaseBinder(
  private val view: View
) : (NestedScope, State<ApiError, Unit>) -> Unit {

  override fun invoke(p1: NestedScope, p2: State<ApiError, Unit>) {
   val purchase = p2

    if (purchase is State.Value) {
      view.showPaymentSuccessDialog(
        ConversationDetailPurchaseSuccessCallback
      )
      view.send(UserMsg.ClearPurchaseConfirming)
    }else if(purchase is State.Failure){
      view.snack(view.string(R.string.failed_to_validate_purchase))
      view.send(UserMsg.ClearPurchaseConfirming)
    }
  }
}
