/*
 * Leaderboard user categories, each mapped to a lowercase string value.
 */
package ui.leaderboardsUI

enum class LeaderboardUserType(val value: String) {
    PUBLISHER("publisher"),
    USER("user")
}
