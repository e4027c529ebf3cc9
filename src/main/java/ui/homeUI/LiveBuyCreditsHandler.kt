/*
 * Starts a credit purchase for one product, choosing between the Play billing flow and a payment
 * URL request depending on whether store details are present.
 */
package ui.homeUI

import android.view.View
import com.android.billingclient.api.BillingFlowParams
import common.extensions.getActivity
import core.AppProductWithSku
import core.UserMsg
import core.state
import core.send

class LiveBuyCreditsHandler(
    private val view: View
) : (AppProductWithSku) -> Unit {
    override fun invoke(itemToPurchase: AppProductWithSku) {
        // Without skuDetail the billing flow cannot be built, so the purchase falls back to a
        // payment URL request keyed by the product uuid.
        if (itemToPurchase.skuDetail != null) {
            val skuDetail = itemToPurchase.skuDetail
            view.state.billingClient.launchBillingFlow(
                view.getActivity(),
                BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetail)
                    .build()
            )
        } else {
            view.send(UserMsg.LoadPaymentUrl(itemToPurchase.product.uuid))

        }
    }
}
