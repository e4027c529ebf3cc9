/*
 * Wraps a statistics result in a TopStatisticsLoaded message. That message carries the type from
 * the LoadTopStatistics message, so a message of any other type makes the cast throw.
 */
package core

import common.Either

class TopStatisticsLoadedMapper(
    private val message: StatisticMsg
) : (Either<ApiError, PublisherStatistics>) -> Msg {

    override fun invoke(result: Either<ApiError, PublisherStatistics>): Msg =
        StatisticMsg.TopStatisticsLoaded(
            result = result,
            type = (message as StatisticMsg.LoadTopStatistics).type
        )

}
