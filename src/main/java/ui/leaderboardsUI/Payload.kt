/*
 * Lists five payload kinds: user, index, stream, following and filter type.
 */
package ui.leaderboardsUI

enum class Payload {
    User,
    Index,
    Stream,
    Following,
    FilterType
}
