/*
 * Tags a billing purchase as a subscription or a product; both variants wrap the same purchase
 * type.
 */
package core

import com.android.billingclient.api.Purchase as BillingPurchase

sealed class Purchase(
    open val purchase: BillingPurchase
) {

    data class Subscription(
        override val purchase: BillingPurchase
    ) : Purchase(purchase)

    data class Product(
        override val purchase: BillingPurchase
    ) : Purchase(purchase)
}
