/*
 * When the payment-method state holds a value, sends LoadProducts with those methods and the
 * CREDIT product type through the discover view; other states do nothing.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.PaymentMethod
import core.ProductType
import core.UserMsg
import core.send

internal class DiscoverLoadProducts(
    private val discoverView: View
) : Function2<NestedScope, State<out ApiError, DataBundle<List<PaymentMethod>>>, Unit> {
    override fun invoke(
        bindNested: NestedScope,
        methodResult: State<out ApiError, DataBundle<List<PaymentMethod>>>
    ) {
        if (methodResult is State.Value) {
            discoverView.send(UserMsg.LoadProducts(methodResult.value.data, ProductType.CREDIT))
        }
    }
}
