/*
 * Counts loaded top statistics as five for each list element.
 */
package core

val TopStatisticsItemCount = { data: List<PublisherStatistics> ->
    data.size * 5L
}
