/*
 * Builds the request for the next page of 30 chat messages, starting at the paging offset and
 * using the loaded room's id and timestamp, and wraps the result in MoreChatHistoryLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO

import okhttp3.Response

class LoadMoreChatHistory(private val http: (Http) -> Either<HttpError, Response>, private val token: Token) :
    (DataLoadMore<ChatHistoryWrapper>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<ChatHistoryWrapper>): IO<Msg> {
        // The loaded data must not be null, because each !! throws on null.
        return getChatHistory(
            http,
            it.offset,
            30,
            it.dataBundle.data!!.roomId,
            token,
            it.dataBundle.data!!.timestamp
        ) { result -> RoomsMsg.MoreChatHistoryLoaded(result) }
    }
}
