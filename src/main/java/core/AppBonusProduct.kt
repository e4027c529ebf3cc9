/*
 * Holds one bonus product as an immutable data class with its price, amount, purchase count and
 * ids, plus an optional Play Billing SkuDetails that may be null.
 */
package core

import com.android.billingclient.api.SkuDetails

data class AppBonusProduct(val id: Int,
				   val uuid: String,
				   val name: String,
				   val type: ProductType,
				   val amount: Int,
				   val price: Float,
				   val validFrom: Int?,
				   val validUntil: Int?,
				   val amountAvailable: Int?,
				   val special: Boolean,
				   val timesPurchased: Int,
				   val packageId: Int,
				   val parentId: Int,
				   val skuDetail: SkuDetails?)
