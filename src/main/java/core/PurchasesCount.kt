/*
 * Counts the orders in a history as a Long.
 */
package core

val PurchasesCount: (PublishersHistory) -> Long = { purchases ->
    purchases.orders.size.toLong()
}
