/*
 * Messages for the article form: uploads, removals, creates and updates are each a request message
 * paired with a result message whose Either holds an ApiError or the returned value. Draft changes
 * and parameterless resets stand alone, and every case extends Msg.
 */
package core

import android.net.Uri
import common.Either

/**
 * Being sealed, an exhaustive when over ArticlesFormMsg must cover every case listed here, so a
 * new case has to be handled wherever such a when exists.
 */
sealed class ArticlesFormMsg : Msg() {
    // Update all form fields
    data class UpdateArticleDraft(val articleDraft: ArticleFormDraft) : ArticlesFormMsg()

    // Fill the form from an existing article
    data class UpdateArticleDraftFromDetail(val articleDetail: ArticleDetail) : ArticlesFormMsg()

    // Create article from form
    data class CreateArticle(val articleDraft: ArticleFormDraft) : ArticlesFormMsg()
    data class ArticleCreated(val result: Either<ApiError, ArticleDetail>) : ArticlesFormMsg()

    object ResetArticleDraft : ArticlesFormMsg()

    // Photo upload
    data class UploadArticleTitlePhoto(val photoUri: Uri) : ArticlesFormMsg()
    data class ArticleTitlePhotoUploaded(val result: Either<ApiError, ArticleDraftPhoto>) :
            ArticlesFormMsg()

    // Video upload
    data class UploadArticleVideo(val uri: ArticleDraftVideo, val articleId: ArticleId) :
            ArticlesFormMsg()
    /**
     * The article id is carried into the result as well as the request, so the uploaded video list
     * can be matched to its article.
     */
    data class ArticleVideoUploaded(
            val result: Either<ApiError, List<ArticleDraftVideo>>,
            val articleId: ArticleId
    ) : ArticlesFormMsg()

    // Multiple image upload to an article
    data class UploadArticlePhotosToArticle(val photoUris: List<Uri>) : ArticlesFormMsg()
    data class ArticlePhotosUploaded(val result: Either<ApiError, List<ArticleDraftPhoto>>) :
            ArticlesFormMsg()

    data class RemoveVideo(val articleDraftVideo: ArticleDraftVideo) : ArticlesFormMsg()
    /**
     * Removal results return a list of strings rather than the removed video or photo object.
     */
    data class ArticleVideoRemoved(val result: Either<ApiError, List<String>>) : ArticlesFormMsg()

    data class RemoveTitlePhoto(val photo: ArticleDraftPhoto) : ArticlesFormMsg()
    data class TitlePhotoRemoved(val result: Either<ApiError, List<String>>) : ArticlesFormMsg()

    data class RemoveContentPhoto(val photo: ArticleDraftPhoto) : ArticlesFormMsg()
    data class ContentPhotoRemoved(val result: Either<ApiError, List<String>>) : ArticlesFormMsg()

    // Update article
    data class UpdateArticle(val articleDraft: ArticleFormDraft) : ArticlesFormMsg()
    data class ArticleUpdated(val result: Either<ApiError, ArticleDetail>) : ArticlesFormMsg()

    // Reset states
    object ResetArticleEditing : ArticlesFormMsg()
    object ResetArticleCreating : ArticlesFormMsg()
    data class ResetArticleVideo(val articleId: ArticleId) : ArticlesFormMsg()
}
