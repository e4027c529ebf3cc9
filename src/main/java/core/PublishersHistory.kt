/*
 * Bundles a period with its list of history orders.
 */
package core

data class PublishersHistory(
    val period: PublishersHistoryPeriod,
    val orders: List<PublishersHistoryOrder>
)
