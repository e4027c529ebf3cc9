package core

/**
 * Products with optional billing details, plus active subscriptions as strings.
 */
data class AppProducts(
    val appProducts: List<AppProductWithSku>,
    val activeSubscriptions: List<String>
)
