/*
 * Turns loaded payment methods into a request to load credit products, sent from the view.
 */
package ui.publisherUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.PaymentMethod
import core.ProductType
import core.UserMsg
import core.send

internal class PaymentMethodsLoader(
    private val view: View
) : (NestedScope, State<ApiError, DataBundle<List<PaymentMethod>>>) -> Unit {
    override fun invoke(nestScope: NestedScope, methodResult: State<ApiError, DataBundle<List<PaymentMethod>>>) {
        // Loading and failure states send nothing, so products are requested only after the
        // methods arrive.
        when (methodResult) {
            is State.Value -> view.send(UserMsg.LoadProducts(methodResult.value.data, ProductType.CREDIT))
            else -> Unit
        }
    }
}
