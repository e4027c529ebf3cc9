/*
 * Holds one dated chart point: a total revenue and its call and content parts.
 */
package core

import common.Timestamp

data class ChartRecord(
    val date: Timestamp,
    val totalRevenue: Int,
    val callRevenue: Int,
    val contentRevenue: Int
)
