package core

import ui.leaderboardsUI.LeaderboardUserWrapper

internal object LeaderboardFullPageCheck : (LeaderboardUserWrapper) -> Boolean {
    // A full page of 10 entries means more may be available
    override fun invoke(leaderboardList: LeaderboardUserWrapper): Boolean {
        // This is an exact match, so 9 entries give false and paging stops.
        return leaderboardList.list.size == LEADERBOARD_LIMIT
    }
}
