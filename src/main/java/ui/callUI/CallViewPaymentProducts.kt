/*
 * Fills the payment bottom sheets once the app products have loaded. For a Premium or Basic
 * session it passes the same product list and billing client into two sheets. lowCreditsDialog
 * gets the call_buy_desc text and buyCreditsDialog gets the call_buy_more text. Both are titled
 * call_buy_add_credit and limited to ProductType.CREDIT. While products are loading or have
 * failed, or for any other session type, nothing is populated.
 */
package ui.callUI

import android.view.View

import com.konektr.android.R

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.string

import core.ApiError
import core.AppProducts
import core.ProductType
import core.Session
import core.getState

class CallViewPaymentProducts (private val callView: View) : Function2<NestedScope, Pair<State<ApiError, DataBundle<AppProducts>>, Session>, Unit> {
    override fun invoke(scope: NestedScope, pair: Pair<State<ApiError, DataBundle<AppProducts>>, Session>) {
        val appProductsState = pair.first
        val session = pair.second

        // Only a loaded value carries the product list; a Failure or any other State leaves the
        // sheets as they were, and the session is not checked.
        if (appProductsState is State.Value) {

            val products = appProductsState.value.data.appProducts

            val billingClient = callView.getState().billingClient

            // Premium and Basic sessions receive identical sheet contents; a session of another
            // type, such as Publisher, gets no sheets.
            if (session is Session.Premium) {
                callView.populatePaymentBottomSheet(
                    callView.string(R.string.call_buy_add_credit),
                    callView.string(R.string.call_buy_desc),
                    null,
                    products,
                    billingClient,
                    lowCreditsDialog,
                    null,
                    ProductType.CREDIT
                )
                callView.populatePaymentBottomSheet(
                    callView.string(R.string.call_buy_add_credit),
                    callView.string(R.string.call_buy_more),
                    null,
                    products,
                    billingClient,
                    buyCreditsDialog,
                    null,
                    ProductType.CREDIT
                )
            } else if (session is Session.Basic) {
                callView.populatePaymentBottomSheet(
                    callView.string(R.string.call_buy_add_credit),
                    callView.string(R.string.call_buy_desc),
                    null,
                    products,
                    billingClient,
                    lowCreditsDialog,
                    null,
                    ProductType.CREDIT
                )
                callView.populatePaymentBottomSheet(
                    callView.string(R.string.call_buy_add_credit),
                    callView.string(R.string.call_buy_more),
                    null,
                    products,
                    billingClient,
                    buyCreditsDialog,
                    null,
                    ProductType.CREDIT
                )
            }
        }

    }
}
