/*
 * Immutable value holding the period, user type and purchase type that select leaderboard entries,
 * compared by those three fields.
 */
package ui.leaderboardsUI

data class LeaderboardsFilter(val period: LeaderboardPeriods, val userType: LeaderboardUserType, val purchaseType: LeaderboardPurchaseType) {

}
