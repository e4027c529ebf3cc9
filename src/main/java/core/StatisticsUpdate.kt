/*
 * Applies statistics messages to the app state and returns the new state with the next side
 * effect. Each Load message builds a request with the token from withToken, and its Loaded
 * counterpart folds the result back into the matching state field. Balance, chart, publisher
 * statistics and redeems use load/loadFinished, while user statistics and redeem use cleanLoad.
 * History and the top lists page through loadData/loadMore. Top lists live in a map keyed by
 * TopStatsType, read through topStatistics and replaced through withTopStatistics, and each single
 * PublisherStatistics answer is wrapped as a one-item list before folding. The request functions
 * mostly go through getJson, and redeemBalance posts directly.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.Json
import common.State
import common.Timestamp
import common.cleanLoad
import common.date
import common.double
import common.exists
import common.get
import common.int
import common.io
import common.jsonBody
import common.load
import common.loadData
import common.loadDataFinished
import common.loadFinished
import common.loadMore
import common.loadMoreFinished
import common.long
import common.map
import common.mapItems
import common.mapItemsFromNullArray
import common.noIo
import common.nullDate
import common.nullLong
import common.nullString
import common.string
import common.timestamp
import effects.runHttp
import okhttp3.Response
import ui.statisticsUI.TopStatsType

/**
 * The server answers one balance, which the state keeps as a one-entry list. Each top list is one
 * page of five per PublisherStatistics, kept per TopStatsType in publishersTopStatistics. A
 * redeem reloads the balance when it succeeds.
 */
fun AppState.updateStatistics(
    http: (Http) -> Either<HttpError, Response>,
    m: StatisticMsg
): Pair<AppState, IO<Msg>> = when (m) {
    is StatisticMsg.LoadBalance -> withToken { token ->
        publishersBalance.load(loader = getBalance(http, token, StatisticMsg::PublisherBalanceLoaded))
            .let { (s, io) -> copy(publishersBalance = s) to io }
    }
    is StatisticMsg.PublisherBalanceLoaded -> copy(publishersBalance = publishersBalance.loadFinished(m.result)) to noIo
    is StatisticMsg.LoadPurchasesChart -> withToken { token ->
        purchasesChart.load(loader = getPurchasesChart(http, m.period, m.year, token, StatisticMsg::PurchasesChartLoaded))
            .let { (s, io) -> copy(purchasesChart = s) to io }
    }
    is StatisticMsg.PurchasesChartLoaded -> copy(purchasesChart = purchasesChart.loadFinished(m.result)) to noIo
    is StatisticMsg.LoadPublisherStatistics -> withToken { token ->
        publisherStatistics.load(loader = getPublisherStatistics(http, m.period, m.year, token, StatisticMsg::PublisherStatisticsLoaded))
            .let { (s, io) -> copy(publisherStatistics = s) to io }
    }
    is StatisticMsg.PublisherStatisticsLoaded -> copy(publisherStatistics = publisherStatistics.loadFinished(m.result)) to noIo
    is StatisticMsg.LoadHistory -> withToken { token ->
        publishersPurchases.loadData(loader = getHistory(http, m.period, 0, 5, token, StatisticMsg::HistoryLoaded))
            .let { (s, io) -> copy(publishersPurchases = s) to io }
    }
    is StatisticMsg.HistoryLoaded -> copy(
        publishersPurchases = publishersPurchases.loadDataFinished(m.result, HistoryHasFullPage, PurchasesCount)
    ) to noIo
    is StatisticMsg.LoadMoreHistory -> withToken { token ->
        publishersPurchases.loadMore { getHistory(http, m.period, it.offset, 5, token, StatisticMsg::MoreHistoryLoaded) }
            .let { (s, io) -> copy(publishersPurchases = s) to io }
    }
    is StatisticMsg.MoreHistoryLoaded -> copy(
        publishersPurchases = publishersPurchases.loadMoreFinished(m.result, HistoryHasFullPage, PurchasesListCount, HistoryMerge)
    ) to noIo
    is StatisticMsg.LoadReedems -> withToken { token ->
        publishersRedeemHistory.load(loader = getRedeems(http, token, StatisticMsg::ReedemsLoaded))
            .let { (s, io) -> copy(publishersRedeemHistory = s) to io }
    }
    is StatisticMsg.ReedemsLoaded -> copy(publishersRedeemHistory = publishersRedeemHistory.loadFinished(m.result)) to noIo
    // Another user's statistics are not shown while this user's load.
    is StatisticMsg.LoadUserStatistics -> withToken { token ->
        userStatistics.cleanLoad(getUserStatistics(http, m.userId, token, StatisticMsg::UserStatisticsLoaded))
            .let { (s, io) -> copy(userStatistics = s) to io }
    }
    is StatisticMsg.UserStatisticsLoaded -> copy(userStatistics = userStatistics.loadFinished(m.result)) to noIo
    is StatisticMsg.LoadTopStatistics -> withToken { token ->
        topStatistics(m.type).loadData(
            loader = getPublisherStatisticsTop(http, token, m.type, m.period, m.year, 0, TopStatisticsLoadedMapper(m))
        ).let { (s, io) -> withTopStatistics(m.type, s) to io }
    }
    is StatisticMsg.TopStatisticsLoaded -> withTopStatistics(
        m.type, topStatistics(m.type).loadDataFinished(m.result.map { listOf(it) }, TopStatisticsLoadedCheck(m), TopStatisticsItemCount)
    ) to noIo
    is StatisticMsg.LoadMoreTopStatistics -> withToken { token ->
        topStatistics(m.type).loadMore(MoreTopStatisticsLoader(http, token, m)).let { (s, io) -> withTopStatistics(m.type, s) to io }
    }
    is StatisticMsg.MoreTopStatisticsLoaded -> withTopStatistics(
        m.type, topStatistics(m.type).loadMoreFinished(
            m.result.map { listOf(it) }, MoreTopStatisticsLoadedCheck(m), MoreTopStatisticsItemCount, TopStatisticsListMerge)
    ) to noIo
    // A second redeem starts from Loading, so the screen does not take the last result for it.
    is StatisticMsg.RedeemUsersBalance -> withToken { token ->
        publisherRedeem.cleanLoad(redeemBalance(http, token, StatisticMsg::UserRedeemResponse)).let { (s, io) -> copy(publisherRedeem = s) to io }
    }
    is StatisticMsg.UserRedeemResponse -> copy(publisherRedeem = publisherRedeem.loadFinished(m.result)) to
        if (m.result is Either.Value) io(LoadBalanceMsg) else noIo
}

/**
 * A type never loaded has no entry, so it starts from State.Null rather than null, and loadData
 * always gets a state to work on.
 */
private fun AppState.topStatistics(type: TopStatsType) = publishersTopStatistics[type] ?: State.Null

/**
 * Adding the pair replaces only this type's entry and leaves the others as they were. The old map
 * is not mutated, and the sum is copied into a new HashMap for the state.
 */
private fun AppState.withTopStatistics(type: TopStatsType, s: State<ApiError, DataLoadMore<List<PublisherStatistics>>>) =
    copy(publishersTopStatistics = HashMap(publishersTopStatistics + (type to s)))

/**
 * BalanceFromJson reads the whole response body as one balance object.
 */
fun getBalance(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, List<PublishersBalance>>) -> Msg) =
    getJson(http, "statistics/balance", token, toMsg) { parse { listOf(BalanceFromJson(this)) } }

/**
 * The period goes as its id, next to the optional year.
 */
fun getPurchasesChart(
    http: (Http) -> Either<HttpError, Response>, period: StatisticsPeriod, year: Int?, token: Token,
    toMsg: (Either<ApiError, PurchaseChart>) -> Msg
) = getJson(http, "statistics/chart", token, toMsg, "period" to period.id, "year" to year) {
    parse {
        // The start and end of the period are timestamps, each chart record is read by
        // ChartRecordFromJson, and the total revenue is an int.
        PurchaseChart(
            this["periodStart"].timestamp, this["periodEnd"].timestamp,
            this["records"].mapItems(ChartRecordFromJson), this["totalPeriodRevenue"].int
        )
    }
}

/**
 * Uses the same period and year parameters as the chart, and the whole body is read by
 * parsePublisherStatistics.
 */
fun getPublisherStatistics(
    http: (Http) -> Either<HttpError, Response>, period: StatisticsPeriod, year: Int?, token: Token,
    toMsg: (Either<ApiError, PublisherStatistics>) -> Msg
) = getJson(http, "statistics", token, toMsg, "period" to period.id, "year" to year) { parse { parsePublisherStatistics() } }

/** One page of the top list of [type]; [page] is the number of items already loaded. */
fun getPublisherStatisticsTop(
    http: (Http) -> Either<HttpError, Response>, token: Token, type: TopStatsType, period: StatisticsPeriod, year: Int?, page: Long,
    toMsg: (Either<ApiError, PublisherStatistics>) -> Msg
) = getJson(
    http, "statistics/top", token, toMsg, "type" to type, "period" to period.id, "year" to year, "offset" to page, "limit" to 5
) { parse { parsePublisherStatistics() } }

/**
 * Here the period is a plain Int, not a StatisticsPeriod. LoadHistory passes offset 0 with limit
 * 5, and LoadMoreHistory passes the offset held in the current DataLoadMore.
 */
fun getHistory(
    http: (Http) -> Either<HttpError, Response>, period: Int, offset: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, PublishersHistory>) -> Msg
) = getJson(http, "statistics/history", token, toMsg, "period" to period, "offset" to offset, "limit" to limit) {
    parse {
        // The period range comes from the nested period.from and period.to timestamps.
        PublishersHistory(
            PublishersHistoryPeriod(this["period"]["from"].timestamp, this["period"]["to"].timestamp),
            this["orders"].mapItems {
                // User, publisher and article are each built only when their key exists, and are
                // null otherwise. The timestamp is the parsed date's time value, the publisher
                // image may be absent, and callTime is optional. PurchaseType.valueOf rejects
                // names that are not PurchaseType constants.
                PublishersHistoryOrder(
                    PurchaseType.valueOf(it["type"].string),
                    it["cost"].int,
                    Timestamp(it["timestamp"].date.time),
                    it["user"].takeIf { u -> u.exists() }?.let(StatisticsUserFromJson),
                    it["publisher"].takeIf { p -> p.exists() }
                        ?.let { p -> StatisticsPublisher(UserId(p["id"].string), p["username"].string, p["image"].nullString) },
                    it["callTime"].nullLong,
                    it["article"].takeIf { a -> a.exists() }?.let(StatisticsArticleFromJson)
                )
            }
        )
    }
}

/**
 * The answer lists redeems under the key "reedems", spelled exactly as read here.
 */
fun getRedeems(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, PublishersReedems>) -> Msg) =
    getJson(http, "statistics/redeems", token, toMsg) {
        parse {
            PublishersReedems(this["reedems"].mapItems {
                // Arguments are positional: state, amount as a double, credits, the currency
                // resolved by Balance.Currency.fromCode, the transaction id, and createdAt as a
                // long.
                PublisherHistoryReedem(
                    it["state"].string, it["amount"].double, it["credits"].int,
                    Balance.Currency.fromCode(it["currency"].string), it["transactionId"].string, it["createdAt"].long
                )
            })
        }
    }

/**
 * The user's id is placed in the path, not in a query parameter.
 */
fun getUserStatistics(http: (Http) -> Either<HttpError, Response>, userId: UserId, token: Token, toMsg: (Either<ApiError, UserStatistics>) -> Msg) =
    getJson(http, "statistics/user/${userId.id}", token, toMsg) {
        parse {
            // The joined date is required, while both last-action dates are read through nullDate
            // and stay null when missing. Each revenue object that is absent yields null through
            // parseRevenue.
            UserStatistics(
                Timestamp(this["joined"].date.time),
                this["lastActionWithAny"].nullDate?.let { Timestamp(it.time) },
                this["lastActionWithCurrent"].nullDate?.let { Timestamp(it.time) },
                this["todayRevenue"].parseRevenue(),
                this["monthRevenue"].parseRevenue(),
                this["lifetimeRevenue"].parseRevenue()
            )
        }
    }

/**
 * This request does not go through getJson. It posts PublisherRedeemRequestBody as a JSON body
 * with the token headers, runs it through runHttp inside io, and passes the result, with Unit as
 * its success value, to toMsg.
 */
fun redeemBalance(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("statistics/redeem"), headers(token), jsonBody(PublisherRedeemRequestBody)).runHttp(http)) }

/** A top list answers only the list of its type; the others may be left out. */
fun Json.parsePublisherStatistics() = PublisherStatistics(
    this["topCustomers"].mapItemsFromNullArray(TopCustomerFromJson),
    this["topInteractions"].mapItemsFromNullArray(TopInteractionFromJson),
    this["topVisitors"].mapItemsFromNullArray(StatisticsUserFromJson),
    this["topPosts"].mapItemsFromNullArray(StatisticsArticleFromJson)
)

/**
 * A missing revenue object gives null. A present one gives Revenue(callRevenue, contentRevenue),
 * both read as ints.
 */
private fun Json.parseRevenue() = takeIf { it.exists() }?.let { Revenue(it["callRevenue"].int, it["contentRevenue"].int) }
