/*
 * Fetches the next page of a publisher's articles, starting at the offset held in the load-more
 * state, and maps the result into a PublisherArticlesMoreLoaded message.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

class PublisherArticlesMorePageLoader(
    val http: (Http) -> Either<HttpError, Response>,
    val m: PublisherMsg,
    val token: Token
): (DataLoadMore<List<PublisherDetailArticle>>) -> IO<Msg> {
    /**
     * The requested page size of 30 matches the count PublisherArticlesLoadMoreFullCheck treats as
     * full, so a reply of 30 items counts as a full page.
     */
    override fun invoke(data: DataLoadMore<List<PublisherDetailArticle>>): IO<Msg> =
        getPublisherArticles(
            http,
            (m as PublisherMsg.LoadMorePublisherArticles).publisherId,
            data.offset,
            30,
            token,
            PublisherArticlesMoreLoadedMapper(m)
        )
}
