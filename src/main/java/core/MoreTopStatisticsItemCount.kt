/*
 * Counts loaded top statistics as five for each list element.
 */
package core

val MoreTopStatisticsItemCount = { data: List<PublisherStatistics> ->
    data.size * 5L
}
