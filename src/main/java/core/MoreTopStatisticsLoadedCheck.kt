/*
 * Checks whether a batch of further top statistics holds exactly five entries of the requested
 * type. The message must be a MoreTopStatisticsLoaded, or the cast throws.
 */
package core

import ui.statisticsUI.TopStatsType

class MoreTopStatisticsLoadedCheck(
    private val message: StatisticMsg
) : (List<PublisherStatistics>) -> Boolean {

    override fun invoke(new: List<PublisherStatistics>): Boolean {
        val newTopStats = new.fold(mutableListOf<Any>()) { acc, el ->
            acc.addAll(when((message as StatisticMsg.MoreTopStatisticsLoaded).type) {
                TopStatsType.CUSTOMERS -> el.topCustomers
                TopStatsType.VISITORS -> el.topVisitors
                TopStatsType.POPULAR -> el.topPosts
                TopStatsType.COMMENTED -> el.topPosts
                TopStatsType.INTERACTION -> el.topInteractions
            })
            acc
        }

        // One element with five customers gives true; two elements with three each give six, so
        // false.
        return newTopStats.size == 5
    }

}
