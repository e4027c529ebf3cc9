// Stand-in for Google Play Billing's client (3.x API shape). No Play Store here: the client connects
// at once (onBillingSetupFinished OK), knows no SKUs and owns no purchases, so every purchase flow
// answers ITEM_UNAVAILABLE, to the caller and to the PurchasesUpdatedListener. Only a test's own call
// to `placePurchase` gives it a purchase: it is owned from then on (queryPurchases lists it,
// consume/acknowledge settle it) and reaches the app's PurchasesUpdatedListener with OK. The store
// keeps a record of every purchase placed, which a backend verifying a purchase token asks
// (`purchasedSku`). Listener calls come on the main thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())
    private val owned = mutableMapOf<String, Pair<String, Purchase>>()

    @Volatile
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult = synchronized(owned) {
        Purchase.PurchasesResult(owned.values.filter { it.first == skuType }.map { it.second }.toMutableList())
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown SKU ${params.skuDetails.sku}")
        main.post { listener.onPurchasesUpdated(result, null) }
        return result
    }

    /** The stand-in store knows no SKUs: every query answers OK with no details. */
    fun querySkuDetailsAsync(params: SkuDetailsParams, detailsListener: SkuDetailsResponseListener) {
        main.post { detailsListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), mutableListOf()) }
    }

    fun consumeAsync(params: ConsumeParams, consumeListener: ConsumeResponseListener) {
        val result = synchronized(owned) {
            when (owned[params.purchaseToken]?.first) {
                null -> BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned")
                SkuType.SUBS -> BillingResult(BillingResponseCode.DEVELOPER_ERROR, "A subscription can't be consumed")
                else -> BillingResult(BillingResponseCode.OK).also { owned.remove(params.purchaseToken) }
            }
        }
        main.post { consumeListener.onConsumeResponse(result, params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, acknowledgeListener: AcknowledgePurchaseResponseListener) {
        val result = synchronized(owned) {
            owned[params.purchaseToken]?.second?.let {
                it.isAcknowledged = true
                BillingResult(BillingResponseCode.OK)
            } ?: BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned")
        }
        main.post { acknowledgeListener.onAcknowledgePurchaseResponse(result) }
    }

    /** Test hook: the user bought [purchase] (of [skuType]) in the store. */
    fun placePurchase(purchase: Purchase, skuType: String = SkuType.INAPP) {
        synchronized(owned) { owned[purchase.purchaseToken] = skuType to purchase }
        placed[purchase.purchaseToken] = purchase.sku
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase)) }
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(checkNotNull(listener) { "No PurchasesUpdatedListener" })
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    companion object {
        /** The store's record: purchase token to SKU, of every purchase placed. */
        private val placed = java.util.concurrent.ConcurrentHashMap<String, String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        /** The SKU of the purchase with this token, as the store answers a backend verifying it; null for a token it never issued. */
        fun purchasedSku(purchaseToken: String): String? = placed[purchaseToken]
    }
}
