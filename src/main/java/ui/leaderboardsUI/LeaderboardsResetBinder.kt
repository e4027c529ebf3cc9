package ui.leaderboardsUI

import android.view.View

import common.NestedScope

import core.UserMsg
import core.send

class LeaderboardsResetBinder(val view: View) : (NestedScope, LeaderboardsFilter) -> Unit {
    
    override fun invoke(p1: NestedScope, filter: LeaderboardsFilter) {
        // Reset goes out first, then a refetch with an unchanged copy of the filter.
        send(view, UserMsg.ResetLeaderboard)
        val resetFilter = filter.copy()
        send(view, UserMsg.GetLeaderboard(resetFilter))
    }
}
