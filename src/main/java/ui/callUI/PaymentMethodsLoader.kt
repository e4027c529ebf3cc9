/*
 * Chooses the next request from the payment-methods state and the session. An empty state asks for
 * payment methods to be loaded. A loaded state under a Premium or Basic session requests credit
 * products for those methods. Any other state or session combination sends nothing.
 */
package ui.callUI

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

internal class PaymentMethodsLoader(
    val callView: View
) : (NestedScope, Pair<State<ApiError, DataBundle<List<PaymentMethod>>>, Session>) -> Unit {
    override fun invoke(
        nestedScope: NestedScope,
        pair: Pair<State<ApiError, DataBundle<List<PaymentMethod>>>, Session>
    ) {
        val currentState = pair.first
        val session = pair.second
        when {
            currentState is State.Null -> callView.send(UserMsg.LoadPaymentMethod)
            currentState is State.Value && (session is Session.Premium || session is Session.Basic) -> {
                callView.send(
                    UserMsg.LoadProducts(
                        currentState.value.data,
                        ProductType.CREDIT
                    )
                )
            }
        }
    }
}
