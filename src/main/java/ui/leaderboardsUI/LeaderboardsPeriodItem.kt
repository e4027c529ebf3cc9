/*
 * Holds a leaderboard period, an integer text value and its selected state.
 */
package ui.leaderboardsUI

data class LeaderboardsPeriodItem(
    val period: LeaderboardPeriods,
    val text: Int,
    val selected: Boolean
)
