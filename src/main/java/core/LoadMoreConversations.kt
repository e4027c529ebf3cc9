/*
 * Builds the IO that fetches the next page of conversations. It passes the load-more offset,
 * CONVERSATIONS_LIMIT, and the stored http and token to getConversations, and wraps the outcome in
 * MoreConversationsLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

internal class LoadMoreConversations(
    val http: (Http) -> Either<HttpError, Response>,
    val token: Token
) : (DataLoadMore<List<ConversationItem>>) -> IO<Msg> {
    override fun invoke(p1: DataLoadMore<List<ConversationItem>>): IO<Msg> = getConversations(
        http,
        p1.offset,
        CONVERSATIONS_LIMIT,
        token,
        ConversationMsg::MoreConversationsLoaded
    )
}
