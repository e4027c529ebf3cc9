// Stand-in for Play Billing's purchase flow parameters: the SKU to buy.
package com.android.billingclient.api

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(checkNotNull(skuDetails) { "No SKU" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
