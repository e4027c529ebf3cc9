/*
 * Drives the payment step that needs payment methods. While the state is Null it requests them,
 * and once they are loaded it asks for credit products.
 */
package ui

import android.view.View

import common.DataBundle
import common.NestedScope
import common.State

import core.ApiError
import core.PaymentMethod
import core.ProductType
import core.Session
import core.UserMsg
import core.send

import kotlin.Pair

internal class ConversationDetailPaymentMethodBinder(
  private val view: View
) : (NestedScope, Pair<State<ApiError, DataBundle<List<PaymentMethod>>>, Session>) -> Unit {

  override fun invoke(p1: NestedScope, p2: Pair<State<ApiError, DataBundle<List<PaymentMethod>>>, Session>) {
    val (paymentMethods, session) = p2
    if (paymentMethods is State.Null) {
      view.send(UserMsg.LoadPaymentMethod)
    }else if (paymentMethods is State.Value ){
      // Any other session type leaves the loaded methods unused, and nothing is sent.
      if(session is Session.Basic || session is Session.Premium ) {
        view.send(UserMsg.LoadProducts(paymentMethods.value.data,ProductType.CREDIT))
      }
    }
  }
}
