/*
 * Function object that parses a leaderboard user from JSON, passing the filter set at construction
 * to parseLeaderboardUser.
 */
package core

import common.Either
import common.Json

import ui.leaderboardsUI.LeaderboardUserWrapper
import ui.leaderboardsUI.LeaderboardsFilter

internal class LeaderboardUserMapper(private val filter: LeaderboardsFilter) : (Json) -> Either<ApiError, LeaderboardUserWrapper> {
    override fun invoke(json: Json): Either<ApiError, LeaderboardUserWrapper> =
            parseLeaderboardUser(json, filter)
}
