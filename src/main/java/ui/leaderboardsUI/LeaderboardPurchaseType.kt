/*
 * Leaderboard purchase kinds, each mapped to a lowercase string value.
 */
package ui.leaderboardsUI

enum class LeaderboardPurchaseType(val value: String) {
    CREDIT("credit"),
    CLAP("clap")
}
