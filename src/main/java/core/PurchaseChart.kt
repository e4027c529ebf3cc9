/*
 * Holds chart records for one period between two timestamps, with its revenue total.
 */
package core

import common.Timestamp

data class PurchaseChart(
    val periodStart: Timestamp,
    val periodEnd: Timestamp,
    val records: List<ChartRecord>,
    val totalPeriodRevenue: Int
)
