/*
 * Identifies a purchase by token, package and product, flagging subscriptions.
 */
package core

data class PurchaseInfo(
    val purchaseToken: PurchaseToken,
    val packageName: PackageName,
    val productId: ProductId,
    val isSubscription: Boolean
)
