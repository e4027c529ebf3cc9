/*
 * Turns an article fetch result into a PublisherArticlesLoaded message carrying the publisher id
 * of the LoadPublisherArticles message that started the fetch.
 */
package core

import common.Either

class PublisherArticlesLoadedMapper(val m: PublisherMsg): (Either<ApiError, List<PublisherDetailArticle>>) -> Msg {
    /**
     * m must be a LoadPublisherArticles message, or the cast fails when this is invoked.
     */
    override fun invoke(result: Either<ApiError, List<PublisherDetailArticle>>): Msg =
        PublisherMsg.PublisherArticlesLoaded((m as PublisherMsg.LoadPublisherArticles).publisherId, result)
}
