/*
 * Turns a follow-up article fetch result into a PublisherArticlesMoreLoaded message carrying the
 * publisher id of the LoadMorePublisherArticles message.
 */
package core

import common.Either

class PublisherArticlesMoreLoadedMapper(val m: PublisherMsg): (Either<ApiError, List<PublisherDetailArticle>>) -> Msg {
    /**
     * m must be a LoadMorePublisherArticles message, or the cast fails when this is invoked.
     */
    override fun invoke(result: Either<ApiError, List<PublisherDetailArticle>>): Msg =
        PublisherMsg.PublisherArticlesMoreLoaded((m as PublisherMsg.LoadMorePublisherArticles).publisherId, result)
}
