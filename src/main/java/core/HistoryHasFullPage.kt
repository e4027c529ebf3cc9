/*
 * Reports whether a history page holds exactly five orders.
 */
package core

val HistoryHasFullPage = { pursachesHistory: PublishersHistory ->
    pursachesHistory.orders.size == 5
}
