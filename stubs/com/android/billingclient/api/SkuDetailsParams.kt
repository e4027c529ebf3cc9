// Stand-in for Play Billing's SKU details query: the product ids and their SKU type (which must be set); the
// stand-in store, knowing no SKUs, reads neither.
package com.android.billingclient.api

class SkuDetailsParams private constructor() {
    class Builder {
        private var skuType: String? = null

        fun setSkusList(skusList: List<String>) = this

        fun setType(skuType: String) = apply { this.skuType = skuType }

        fun build() = SkuDetailsParams().also { checkNotNull(skuType) { "No SKU type" } }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
