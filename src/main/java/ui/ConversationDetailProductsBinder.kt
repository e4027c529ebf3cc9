/*
 * Once credit products load, fills the payment bottom sheet with localized add-credit, description
 * and start-call texts. It also passes the product list, the billing client from the view state,
 * and the shared onFewCreditBottomInitialized and onStartCallSubject callbacks.
 */
package ui

import android.util.Log
import android.view.View

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.string

import core.ApiError
import core.AppProducts
import core.ProductType
import core.state

import ui.callUI.populatePaymentBottomSheet

import com.konektr.android.R

internal class ConversationDetailProductsBinder(
  private val view: View
) : (NestedScope,State<ApiError, DataBundle<AppProducts>>) -> Unit {

  override fun invoke(p1: NestedScope, p2: State<ApiError, DataBundle<AppProducts>>) {
    val products = p2
    // Loading, failure and Null states leave the sheet untouched.
    if (products is State.Value) {
      Log.d("valAppProducts", "ey")
      products.value.data.appProducts.let {
        view.populatePaymentBottomSheet(
          view.string(R.string.call_buy_add_credit),
          view.string(R.string.call_buy_desc),
          view.string(R.string.call_start_call),
          it,
          view.state.billingClient,
          onFewCreditBottomInitialized,
          onStartCallSubject,
          ProductType.CREDIT
        )
      }
    }
  }
}
