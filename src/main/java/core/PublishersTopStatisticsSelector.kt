/*
 * Picks the top-statistics list state for one TopStatsType out of AppState, so each type keeps its
 * own state, and returns State.Null when that type has no entry or the entry is not a State.
 */
package core

import common.DataLoadMore
import common.State
import ui.statisticsUI.TopStatsType

/**
 * The cast cannot check erased generic arguments, only the State type.
 */
@Suppress("UNCHECKED_CAST")
internal class PublishersTopStatisticsSelector(private val type: TopStatsType) :
    (AppState) -> State<ApiError, DataLoadMore<List<PublisherStatistics>>> {
    override fun invoke(state: AppState): State<ApiError, DataLoadMore<List<PublisherStatistics>>> {
        return (state.publishersTopStatistics[type] as? State<ApiError, DataLoadMore<List<PublisherStatistics>>>)
            ?: State.Null
    }
}
