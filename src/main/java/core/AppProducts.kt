package core

import common.DataBundle
import common.State
import common.valueOrNull

/**
 * Products with optional billing details, plus active subscriptions as strings.
 */
data class AppProducts(
    val appProducts: List<AppProductWithSku>,
    val activeSubscriptions: List<String>
)

/** The type of the products held (the first one's), null while none are: one slot serves every screen. */
val State<*, DataBundle<AppProducts>>.productType: ProductType?
    get() = valueOrNull?.data?.appProducts?.firstOrNull()?.product?.type
