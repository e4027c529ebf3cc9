/*
 * Loads a further page of top statistics and wraps the result in a MoreTopStatisticsLoaded
 * message. The message must be a LoadMoreTopStatistics, or the cast throws.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

class MoreTopStatisticsLoader(
    private val http: (Http) -> Either<HttpError, Response>,
    private val token: Token,
    private val message: StatisticMsg
) : (DataLoadMore<List<PublisherStatistics>>) -> IO<Msg> {

    /**
     * The type, period and year come from the message and the page from the offset. The reply
     * carries the same type, so MoreTopStatisticsLoadedCheck can pick the matching list.
     */
    override fun invoke(it: DataLoadMore<List<PublisherStatistics>>): IO<Msg> =
        getPublisherStatisticsTop(
            http = http,
            token = token,
            type = (message as StatisticMsg.LoadMoreTopStatistics).type,
            period = message.period,
            year = message.year,
            page = it.offset,
            toMsg = { result: Either<ApiError, PublisherStatistics> ->
                StatisticMsg.MoreTopStatisticsLoaded(
                    result = result,
                    type = message.type
                )
            }
        )

}
