/*
 * Appends newly loaded statistics after the old ones, keeping order.
 */
package core

val TopStatisticsListMerge = { old: List<PublisherStatistics>, list: List<PublisherStatistics> ->
    old + list
}
