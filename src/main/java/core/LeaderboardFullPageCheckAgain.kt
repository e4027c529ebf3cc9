/*
 * Returns true only when the wrapper holds exactly LEADERBOARD_LIMIT entries; any other size gives
 * false.
 */
package core

import ui.leaderboardsUI.LeaderboardUserWrapper

internal object LeaderboardFullPageCheckAgain : (LeaderboardUserWrapper) -> Boolean {
    override fun invoke(leaderboardList: LeaderboardUserWrapper): Boolean {
        return leaderboardList.list.size == LEADERBOARD_LIMIT
    }
}
