// Stand-in for Play Billing's consume parameters: the purchase token.
package com.android.billingclient.api

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var token: String? = null

        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }

        fun build() = ConsumeParams(checkNotNull(token) { "No purchase token" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
