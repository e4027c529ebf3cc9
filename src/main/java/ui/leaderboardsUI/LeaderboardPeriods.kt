/*
 * Leaderboard time periods, each carrying a numeric code, with ALL_TIME using 0.
 */
package ui.leaderboardsUI

enum class LeaderboardPeriods(val value: Long) {
    DAILY(1),
    WEEKLY(2),
    MONTHLY(3),
    ALL_TIME(0)
}
