/*
 * Requests the next 20 user results for the query in m, from the current offset, and reports them
 * as MoreUsersLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

class LoadMoreUserItems(private val http: (Http) -> Either<HttpError, Response>, private val m: SearchMsg, private val token: Token) : (DataLoadMore<List<UserSearchItem>>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<List<UserSearchItem>>): IO<Msg> {
        // m must be a LoadMoreUsers message, or the cast throws.
        return getSearchUsers(http, (m as SearchMsg.LoadMoreUsers).query, it.offset, 20, token, SearchMsg::MoreUsersLoaded)
    }
}
