/*
 * Messages for the statistics feature, as a closed set of StatisticMsg subtypes, mostly in pairs:
 * a Load request holding its parameters and a matching Loaded result wrapping Either an ApiError
 * or the fetched data. Because the class is sealed, a when over StatisticMsg can cover every case
 * without an else branch.
 */
package core

import common.Either
import ui.statisticsUI.TopStatsType

sealed class StatisticMsg : Msg() {
    object LoadBalance : StatisticMsg()

    data class PublisherBalanceLoaded(val result: Either<ApiError, List<PublishersBalance>>) : StatisticMsg()

    data class LoadPurchasesChart(val period: StatisticsPeriod, val year: Int?) : StatisticMsg()

    data class PurchasesChartLoaded(val result: Either<ApiError, PurchaseChart>) : StatisticMsg()

    data class LoadPublisherStatistics(val period: StatisticsPeriod, val year: Int?) : StatisticMsg()

    data class PublisherStatisticsLoaded(val result: Either<ApiError, PublisherStatistics>) : StatisticMsg()

    data class LoadHistory(val period: Int) : StatisticMsg()

    data class HistoryLoaded(val result: Either<ApiError, PublishersHistory>) : StatisticMsg()

    object LoadReedems : StatisticMsg()

    data class ReedemsLoaded(val result: Either<ApiError, PublishersReedems>) : StatisticMsg()

    data class LoadMoreHistory(val period: Int) : StatisticMsg()

    data class MoreHistoryLoaded(val result: Either<ApiError, PublishersHistory>) : StatisticMsg()

    data class LoadUserStatistics(val userId: UserId) : StatisticMsg()

    data class UserStatisticsLoaded(val result: Either<ApiError, UserStatistics>) : StatisticMsg()

    data class LoadTopStatistics(val period: StatisticsPeriod, val year: Int?, val type: TopStatsType) : StatisticMsg()

    /**
     * The TopStatsType is carried back with the result because several types share the
     * PublisherStatistics payload, so the result can be matched to the type that was requested.
     */
    data class TopStatisticsLoaded(val result: Either<ApiError, PublisherStatistics>, val type: TopStatsType) : StatisticMsg()

    data class LoadMoreTopStatistics(val period: StatisticsPeriod, val year: Int?, val type: TopStatsType) : StatisticMsg()

    data class MoreTopStatisticsLoaded(val result: Either<ApiError, PublisherStatistics>, val type: TopStatsType) : StatisticMsg()

    object RedeemUsersBalance : StatisticMsg()

    /**
     * Unit on the success side means a successful redeem carries no data; only the error side has
     * content.
     */
    data class UserRedeemResponse(val result: Either<ApiError, Unit>) : StatisticMsg()
}
