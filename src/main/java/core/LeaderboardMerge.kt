/*
 * Appends the second wrapper's entries after the first's and keeps the first's other fields; 10
 * plus 4 entries gives 14.
 */
package core

import ui.leaderboardsUI.LeaderboardUserWrapper

internal object LeaderboardMerge : (LeaderboardUserWrapper, LeaderboardUserWrapper) -> LeaderboardUserWrapper {
    override fun invoke(old: LeaderboardUserWrapper, list: LeaderboardUserWrapper): LeaderboardUserWrapper {
        return old.copy(list = old.list + list.list)
    }
}
