/*
 * Sends a reset message through the view, then requests the leaderboard with an unchanged copy of
 * the given filter, in that order.
 */
package ui.leaderboardsUI

import android.view.View

import common.NestedScope

import core.UserMsg
import core.send

class LeaderboardsResetBinder(val view: View) : (NestedScope, LeaderboardsFilter) -> Unit {
    
    override fun invoke(p1: NestedScope, filter: LeaderboardsFilter) {
        view.send(UserMsg.ResetLeaderboard)
        val resetFilter = filter.copy()
        view.send(UserMsg.GetLeaderboard(resetFilter))
    }
}
