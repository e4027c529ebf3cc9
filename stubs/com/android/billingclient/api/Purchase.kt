// Stand-in for a Play Billing purchase (3.x shape: one `sku` per purchase). Only a test makes one,
// for BillingClient.placePurchase.
package com.android.billingclient.api

class Purchase(
    val sku: String,
    val purchaseToken: String,
    val purchaseState: Int = PurchaseState.PURCHASED,
) {
    @Volatile
    var isAcknowledged = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: MutableList<Purchase>?)
}
