/*
 * Holds a time span bounded by from and to timestamps.
 */
package core

import common.Timestamp

data class PublishersHistoryPeriod(
    val from: Timestamp,
    val to: Timestamp
)
