/*
 * Builds the IO that fetches another page of one conversation's messages through
 * getConversationDetail, using the load-more offset, MESSAGE_LIMIT, and the stored http and token.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

internal class LoadMoreDetail(
    val http: (Http) -> Either<HttpError, Response>,
    val m: ConversationMsg,
    val token: Token
) : (DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>) -> IO<Msg> {
    /**
     * The stored message must be LoadMoreConversationDetail. Its userId both selects the
     * conversation and tags the MoreConversationDetailLoaded result.
     */
    override fun invoke(it: DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>): IO<Msg> =
        getConversationDetail(
            http,
            (m as ConversationMsg.LoadMoreConversationDetail).userId,
            it.offset,
            MESSAGE_LIMIT,
            token
        ) { either ->
            ConversationMsg.MoreConversationDetailLoaded(
                m.userId,
                either
            )
        }

}
