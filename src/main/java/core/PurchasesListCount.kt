/*
 * Counts the orders in a history as a Long.
 */
package core

val PurchasesListCount = { pursachesList: PublishersHistory ->
    pursachesList.orders.size.toLong()
}
