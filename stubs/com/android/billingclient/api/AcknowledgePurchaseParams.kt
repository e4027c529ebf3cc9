// Stand-in for Play Billing's acknowledge parameters: the purchase token.
package com.android.billingclient.api

/**
 * Carries the purchase token from its builder; unlike Play Billing's class, whose constructor is
 * private, this one is also publicly constructible.
 */
class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token: String? = null

        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }

        fun build() = AcknowledgePurchaseParams(checkNotNull(token) { "No purchase token" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
