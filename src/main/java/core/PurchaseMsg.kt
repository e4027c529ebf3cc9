/*
 * Messages that drive purchase acknowledgement, from request to result.
 */
package core

import com.android.billingclient.api.Purchase as BillingPurchase
import common.Either

sealed class PurchaseMsg : Msg() {
    data class AcknowledgePurchase(
        val purchase: BillingPurchase,
    ) : PurchaseMsg()

    /**
     * The result carries either an ApiError or the Purchase wrapper.
     */
    data class PurchaseAcknowledged(
        val result: Either<ApiError, Purchase>,
    ) : PurchaseMsg()

    object AcknowledgeOwnedPurchases : PurchaseMsg()
}
