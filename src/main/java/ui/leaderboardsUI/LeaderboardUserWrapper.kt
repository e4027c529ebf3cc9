/*
 * Bundles a list of leaderboard users with a LeaderboardsFilter kept alongside it.
 */
package ui.leaderboardsUI

data class LeaderboardUserWrapper(
        val list: List<LeaderboardUser>,
        val filter: LeaderboardsFilter
)
