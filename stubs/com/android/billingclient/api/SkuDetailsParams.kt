// Stand-in for Play Billing's SKU details query: the product ids and their SKU type.
package com.android.billingclient.api

class SkuDetailsParams(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skusList: List<String> = emptyList()
        private var skuType: String? = null

        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }

        fun setType(skuType: String) = apply { this.skuType = skuType }

        fun build() = SkuDetailsParams(skusList, checkNotNull(skuType) { "No SKU type" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
