/*
 * Selects the tab on the leaderboards tab layout that matches the user type: tab 0 for publisher
 * and tab 1 otherwise.
 */
package ui.leaderboardsUI

import android.view.View

import com.konektr.android.R

import common.NestedScope

import ui.TabLayoutView

class TabSelectionBinder(val view: View) : (NestedScope, LeaderboardUserType?) -> Unit {
    
    override fun invoke(p1: NestedScope, type: LeaderboardUserType?) {
        val tab = view.findViewById<TabLayoutView>(R.id.leaderboards_tablayout)
        // A null type also falls through to tab 1.
        val selected = if (type == LeaderboardUserType.PUBLISHER) 0 else 1
        tab.selectItem(selected)
    }
}
