/*
 * Forwards a loaded list of payment methods as two messages, one for credit products and one for
 * clap products. Loading and failure states send nothing.
 */
package ui.articlesUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.PaymentMethod
import core.UserMsg
import core.send

class ArticleDetailLoadProducts(
    private val articleDetailView: View
) : (NestedScope, State<out ApiError, DataBundle<List<PaymentMethod>>>) -> Unit {

    override fun invoke(scope: NestedScope, methodResult: State<out ApiError, DataBundle<List<PaymentMethod>>>) {
        if (methodResult is State.Value) {
            // Both messages carry the same list, sent in credit-then-clap order.
            articleDetailView.send(UserMsg.LoadCreditProducts(methodResult.value.data))
            articleDetailView.send(UserMsg.LoadClapProducts(methodResult.value.data))
        }
    }
}
