/*
 * Loads the next page of following items, starting at the offset held in a DataLoadMore state, and
 * reports the outcome as a Msg.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO

import okhttp3.Response

class MoreFollowersLoader(
        private val http: (Http) -> Either<HttpError, Response>,
        private val token: Token) : (DataLoadMore<List<FollowingItem>>) -> IO<Msg> {

    /**
     * Asks getUserFollowing for FOLLOWING_LIMIT items with the stored http function and token, and
     * turns both success and ApiError into MoreUserFollowersLoaded.
     */
    override fun invoke(it: DataLoadMore<List<FollowingItem>>): IO<Msg> =
            getUserFollowing(http, it.offset, FOLLOWING_LIMIT, token, object : (Either<ApiError, List<FollowingItem>>) -> UserMsg.MoreUserFollowersLoaded {
                override fun invoke(it: Either<ApiError, List<FollowingItem>>) =
                        UserMsg.MoreUserFollowersLoaded(it)
            })
}
