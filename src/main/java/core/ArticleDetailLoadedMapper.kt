/*
 * Turns an article-detail fetch result into an ArticleDetailLoaded message tagged with the
 * requested article id.
 */
package core

import common.Either

internal class ArticleDetailLoadedMapper(private val m: ArticlesMsg) :
    (Either<ApiError, ArticleDetail>) -> Msg {
    override fun invoke(p1: Either<ApiError, ArticleDetail>): Msg {
        // The id comes from the stored request, so m must be a LoadArticleDetail or the cast
        // throws ClassCastException.
        return ArticlesMsg.ArticleDetailLoaded((m as ArticlesMsg.LoadArticleDetail).articleId, p1)
    }
}
