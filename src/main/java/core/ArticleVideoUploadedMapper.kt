/*
 * Wraps a video-upload result in ArticleVideoUploaded, with the result first and then the article
 * id from the UploadArticleVideo request; other messages fail the cast.
 */
package core

import common.Either

internal class ArticleVideoUploadedMapper(private val m: ArticlesFormMsg) :
    (Either<ApiError, List<ArticleDraftVideo>>) -> Msg {
    override fun invoke(p1: Either<ApiError, List<ArticleDraftVideo>>): Msg {
        return ArticlesFormMsg.ArticleVideoUploaded(p1, (m as ArticlesFormMsg.UploadArticleVideo).articleId)
    }
}
