/*
 * Wraps a purchase result in ArticleVideoBought, taking the article from a BuyArticleVideo
 * message; any other message makes the cast throw.
 */
package core

import common.Either

internal class ArticleVideoBoughtMapper(private val m: ArticlesMsg) :
    (Either<ApiError, ArticleDetail>) -> Msg {
    override fun invoke(p1: Either<ApiError, ArticleDetail>): Msg {
        return ArticlesMsg.ArticleVideoBought((m as ArticlesMsg.BuyArticleVideo).article, p1)
    }
}
