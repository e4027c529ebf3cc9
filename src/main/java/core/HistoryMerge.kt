/*
 * Joins two histories, old orders first, keeping the old period.
 */
package core

val HistoryMerge = { old: PublishersHistory, history: PublishersHistory ->
    PublishersHistory(
        period = old.period,
        orders = old.orders + history.orders
    )
}
