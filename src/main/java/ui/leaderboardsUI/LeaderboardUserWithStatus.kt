/*
 * Pairs a leaderboard user with an index, a filter and an optional presenter status.
 */
package ui.leaderboardsUI

import core.streaming.streaming.messages.PresenterStatus

data class LeaderboardUserWithStatus(
        val user: LeaderboardUser,
        val index: Int,
        val filter: LeaderboardsFilter,
        val status: PresenterStatus?
)
