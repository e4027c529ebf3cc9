package core

import com.android.billingclient.api.SkuDetails

/**
 * Additional Google Play billing info attached to an [AppProduct].
 */
data class AppProductWithSku(
    val product: AppProduct,
    val skuDetail: SkuDetails?
)
