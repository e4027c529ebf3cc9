/*
 * Fills the payment bottom sheet under the given view once a product list has loaded. Only a
 * State.Value result is used: its AppProducts list goes in with the buy-credits title, message and
 * start-call button texts, the billing client from the view's app state, and the shared
 * bottom-sheet and start-call subjects. Any other state leaves the sheet untouched.
 */
package ui.articlesUI

import android.util.Log
import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.string
import core.ApiError
import core.AppProductWithSku
import core.AppProducts
import core.ProductType
import core.getState
import com.konektr.android.R
import ui.callUI.populatePaymentBottomSheet
import ui.onFewCreditBottomInitialized
import ui.onStartCallSubject

internal class ProductsLoadedBinder(private val inflate: View) :
    (NestedScope, State<ApiError, DataBundle<AppProducts>>) -> Unit {
    override fun invoke(scope: NestedScope, products: State<ApiError, DataBundle<AppProducts>>) {
        if (products is State.Value) {
            Log.d("valAppProducts", "ey")
            val productDetailsList: List<AppProductWithSku> = products.value.data.appProducts
            // The products are marked as ProductType.CREDIT, so the sheet offers them as credit
            // purchases.
            inflate.populatePaymentBottomSheet(
                inflate.string(R.string.tip_buy_credits_title),
                inflate.string(R.string.tip_buy_credits),
                inflate.string(R.string.call_start_call),
                productDetailsList, inflate.getState().billingClient,
                onFewCreditBottomInitialized,
                onStartCallSubject,
                ProductType.CREDIT
            )
        }
    }
}
