/*
 * Builds the IO that fetches the next leaderboard page from the load-more offset,
 * LEADERBOARD_LIMIT entries at a time, and wraps the reply in UserMsg.MoreLeaderboardGot.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO

import okhttp3.Response

import ui.leaderboardsUI.LeaderboardUserWrapper

internal class MoreLeaderboardLoader(
    private val http: (Http) -> Either<HttpError, Response>,
    private val token: Token,
    private val msg: UserMsg
) : (DataLoadMore<LeaderboardUserWrapper>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<LeaderboardUserWrapper>): IO<Msg> {
        // The held msg must be a UserMsg.GetMoreLeaderboard, or the cast throws ClassCastException
        // here.
        return getLeaderboardList(
            http,
            it.offset,
            LEADERBOARD_LIMIT,
            token,
            (msg as UserMsg.GetMoreLeaderboard).filter,
            UserMsg::MoreLeaderboardGot
        )
    }
}
