/*
 * Requests the next 20 article results for the query in m, starting at the current offset, and
 * reports them as MoreArticlesLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

class LoadMoreArticleItems(private val http: (Http) -> Either<HttpError, Response>, private val m: SearchMsg, private val token: Token) : (DataLoadMore<List<ArticelSearchItem>>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<List<ArticelSearchItem>>): IO<Msg> {
        // m must be a LoadMoreArticles message, or the cast throws.
        return getSearchArticles(http, (m as SearchMsg.LoadMoreArticles).query, it.offset, 20, token, SearchMsg::MoreArticlesLoaded)
    }
}
