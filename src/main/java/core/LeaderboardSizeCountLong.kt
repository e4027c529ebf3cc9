/*
 * Gives the same count as a Long: the wrapper's entry list size, so an empty list yields 0L.
 */
package core

import ui.leaderboardsUI.LeaderboardUserWrapper

internal object LeaderboardSizeCountLong : (LeaderboardUserWrapper) -> Long {
    override fun invoke(leaderboardList: LeaderboardUserWrapper): Long {
        return leaderboardList.list.size.toLong()
    }
}
