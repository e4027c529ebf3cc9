/*
 * Processes Play Billing purchase messages. The purchase listener sends an AcknowledgePurchase
 * message for each newly purchased item that is not yet acknowledged, and an
 * AcknowledgeOwnedPurchases message when the item is already owned. updateBilling marks the
 * acknowledgement as Loading and starts acknowledgePurchase. That function tries a consume first
 * and falls back to an acknowledge, then reports the outcome as a PurchaseAcknowledged message. On
 * success the reducer emits a ConfirmPurchase effect, while owned purchases are only consumed or
 * acknowledged and their results logged.
 */
package core

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.Purchase as BillingPurchase
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.error
import common.io
import common.loadFinished
import common.noIo
import common.value
import common.extensions.logInfo
import okhttp3.Response

/**
 * Reducer that returns the next state with an effect, and only a successful acknowledgement yields
 * a non-empty effect.
 */
fun AppState.updateBilling(http: (Http) -> Either<HttpError, Response>, m: PurchaseMsg, app: App): Pair<AppState, IO<UserMsg.ConfirmPurchase>> = run {
    when (m) {
        is PurchaseMsg.AcknowledgePurchase -> {
            // The billing call runs from the reducer, and its outcome comes back later as a
            // PurchaseAcknowledged message, so the state stays Loading until then.
            acknowledgePurchase(m.purchase, app)
            copy(purchaseAcknowledge = State.Loading) to noIo
        }
        is PurchaseMsg.PurchaseAcknowledged -> {
            // The acknowledgement state is settled for both success and failure before the effect
            // is chosen.
            val state = copy(purchaseAcknowledge = purchaseAcknowledge.loadFinished(m.result))
            val io = when (val result = m.result) {
                is Either.Failure -> {
                    // A failure is recorded only in the state, and no purchase confirmation is
                    // sent.
                    noIo
                }
                is Either.Value -> io {
                    // The subscription flag depends on which variant acknowledgePurchase produced:
                    // Product after a successful consume, Subscription after the acknowledge
                    // fallback.
                    UserMsg.ConfirmPurchase(
                        PurchaseInfo(
                            PurchaseToken(result.value.purchase.purchaseToken),
                            PackageName(app.packageName),
                            ProductId(result.value.purchase.sku),
                            result.value is Purchase.Subscription,
                        )
                    )
                }
            }
            state to io
        }
        is PurchaseMsg.AcknowledgeOwnedPurchases -> {
            // The state is left unchanged, and the results of these calls are only logged and
            // never fed back as messages.
            consumeOwnedItems(app.billingClient)
            this to noIo
        }
    }
}

/**
 * Each query is guarded by its own readiness check, so nothing runs when the client is not ready.
 * In-app items are consumed and subscriptions acknowledged, covering every purchase returned,
 * whatever its state.
 */
private fun consumeOwnedItems(billingClient: BillingClient) {
    billingClient.takeIf { it.isReady }?.queryPurchases(BillingClient.SkuType.INAPP)?.purchasesList?.forEach { purchase ->
        billingClient.consumeAsync(
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        ) { billingResult, s ->
            logInfo(billingClient, "Purchase consume result")
        }
    }
    billingClient.takeIf { it.isReady }?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList?.forEach { purchase ->
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult ->
            logInfo(billingClient, "Purchase acknowledge result")
        }
    }
}

fun acknowledgePurchase(purchase: BillingPurchase, app: App) {
    // When the client is not ready, a failure is sent at once through the same message, so the
    // reducer still leaves Loading.
    if (!app.billingClient.isReady) {
        app.send(PurchaseMsg.PurchaseAcknowledged(ApiError.BillingError(IllegalStateException("Billing client not ready")).error()))
        return
    }

    // Consume is tried first for every purchase, and the response code then decides between a
    // product result, the acknowledge fallback, or an error.
    app.billingClient.consumeAsync(
        ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
    ) { billingResult, message ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                app.send(PurchaseMsg.PurchaseAcknowledged(Purchase.Product(purchase).value()))
            }
            // Subscriptions can't be consumed, so acknowledge them instead
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                app.billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                ) { billingResult ->
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            app.send(PurchaseMsg.PurchaseAcknowledged(Purchase.Subscription(purchase).value()))
                        }
                        else -> {
                            // The billing debug message becomes the error text.
                            app.send(PurchaseMsg.PurchaseAcknowledged(ApiError.BillingError(java.lang.IllegalStateException(billingResult.debugMessage)).error()))
                        }
                    }
                }
            }
            else -> {
                // Any other consume response code is reported as a failure with the billing debug
                // message.
                app.send(PurchaseMsg.PurchaseAcknowledged(ApiError.BillingError(java.lang.IllegalStateException(billingResult.debugMessage)).error()))
            }
        }
    }
}

fun purchaseListener(context: Context) =
    PurchasesUpdatedListener { billingResult: BillingResult, purchases: MutableList<BillingPurchase>? ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null purchase list does nothing, and pending or already acknowledged purchases
                // are skipped.
                purchases?.forEach { purchase ->
                    if (purchase.purchaseState == BillingPurchase.PurchaseState.PURCHASED &&
                        !purchase.isAcknowledged
                    ) {
                        context.send(PurchaseMsg.AcknowledgePurchase(purchase))
                    }
                }
            }
            // Other response codes, such as user cancellation, are ignored.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> context.send(PurchaseMsg.AcknowledgeOwnedPurchases)
        }
    }
