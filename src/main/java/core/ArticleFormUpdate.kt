/*
 * Turns each ArticlesFormMsg into a new AppState plus the IO to run next. A request message stores
 * a loading state and returns the IO that does the work, and the matching result message records
 * the outcome with loadFinished and may chain further messages. The state it touches is the form
 * draft, the creation and edition states, and the video uploads and their draft snapshots, both
 * keyed by article id. Removing a title or content photo whose url is not remote skips AWS and
 * answers through a provider message instead.
 */
package core

import android.net.Uri
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.Update
import common.extensions.isRemote
import common.io
import common.ios
import common.load
import common.loadFinished
import common.map
import common.noIo
import common.toBundle
import common.toUpdate
import okhttp3.Response

/** The type the media of an article is uploaded with (S3 metadata). */
private const val ARTICLE_MEDIA = "article"

/**
 * The draft holds the article being written. Posting it uploads its photos (the first is the
 * title photo, the rest the gallery), then creates or updates the article; a video is uploaded
 * after that and sent with an update of the article, made from the draft as it was when the upload
 * started. Uploads and removals run AWS inside the IO.
 */
fun AppState.updateArticleForm(
    http: (Http) -> Either<HttpError, Response>,
    m: ArticlesFormMsg,
    app: App
): Pair<AppState, IO<Msg>> = when (m) {
    is ArticlesFormMsg.UpdateArticleDraft -> copy(articleFormDraft = m.articleDraft) to noIo
    is ArticlesFormMsg.UpdateArticleDraftFromDetail -> copy(articleFormDraft = ArticleFormDraft.fromDetail(m.articleDetail)) to noIo
    is ArticlesFormMsg.ResetArticleDraft -> copy(articleFormDraft = ArticleFormDraft()) to noIo

    is ArticlesFormMsg.CreateArticle -> withToken { token ->
        articleCreation.load({ true }, createArticle(http, m.articleDraft, token, ArticlesFormMsg::ArticleCreated))
            .let { (s, io) -> copy(articleCreation = s) to io }
    }
    is ArticlesFormMsg.ArticleCreated -> copy(articleCreation = articleCreation.loadFinished(m.result)) to
        if (m.result is Either.Value) ios(TempPhotosCleanupMessages(app, this)) else noIo
    is ArticlesFormMsg.ResetArticleCreating -> copy(articleCreation = State.Null) to noIo
    is ArticlesFormMsg.UpdateArticle -> withToken { token ->
        articleEdition.load({ true }, updateArticle(http, m.articleDraft, token, ArticlesFormMsg::ArticleUpdated))
            .let { (s, io) -> copy(articleEdition = s) to io }
    }
    is ArticlesFormMsg.ArticleUpdated -> copy(articleEdition = articleEdition.loadFinished(m.result)) to
        when (val result = m.result) {
            is Either.Value -> ios(ArticleReloadMessages(this, result.value))
            is Either.Failure -> noIo
        }
    // Ends the form's work on an article, created or edited (it follows a creation too).
    is ArticlesFormMsg.ResetArticleEditing -> copy(articleEdition = State.Null, articleCreation = State.Null) to noIo

    is ArticlesFormMsg.UploadArticleTitlePhoto ->
        articleFormDraft.titlePhoto.load({ true }, io { ArticlesFormMsg.ArticleTitlePhotoUploaded(AWS.uploadPhoto(m.photoUri, ARTICLE_MEDIA)) })
            .let { (s, io) -> copy(articleFormDraft = articleFormDraft.copy(titlePhoto = s)) to io }
    is ArticlesFormMsg.ArticleTitlePhotoUploaded ->
        copy(articleFormDraft = articleFormDraft.copy(titlePhoto = articleFormDraft.titlePhoto.loadFinished(m.result))) to noIo
    is ArticlesFormMsg.UploadArticlePhotosToArticle ->
        articleFormDraft.photos.load({ true }, io { ArticlesFormMsg.ArticlePhotosUploaded(AWS.uploadPhotos(m.photoUris, ARTICLE_MEDIA)) })
            .let { (s, io) -> copy(articleFormDraft = articleFormDraft.copy(photos = s)) to io }
    is ArticlesFormMsg.ArticlePhotosUploaded -> {
        // On success the first uploaded photo becomes the title photo and the rest become the
        // content photos: uploading three uris gives one title photo and two in photos. On failure
        // the title photo is kept and photos records the failure.
        val draft = articleFormDraft.copy(
            titlePhoto = (m.result as? Either.Value)?.value?.firstOrNull()?.let { State.Value(it.toBundle()) } ?: articleFormDraft.titlePhoto,
            photos = articleFormDraft.photos.loadFinished(m.result.map { it.drop(1) })
        )
        // Only a successful upload goes on to ArticlesFormMsgFactory, which is built from the
        // updated draft so it sees the new photos.
        copy(articleFormDraft = draft) to if (m.result is Either.Value) io(ArticlesFormMsgFactory(draft)) else noIo
    }
    is ArticlesFormMsg.UploadArticleVideo ->
        (videoUploads[m.articleId.id] ?: State.Null).load({ true }, io { ArticleVideoUploadedMapper(m)(AWS.uploadVideo(m.uri)) })
            .let { (s, io) -> copy(videoUploads = videoUploads + (m.articleId.id to s), videoUploadDrafts = videoUploadDrafts + (m.articleId.id to articleFormDraft)) to io }
    is ArticlesFormMsg.ArticleVideoUploaded ->
        copy(videoUploads = videoUploads + (m.articleId.id to (videoUploads[m.articleId.id] ?: State.Null).loadFinished(m.result)), videoUploadDrafts = videoUploadDrafts - m.articleId.id) to
            when (val result = m.result) {
                is Either.Value -> io {
                    // videoUploadDrafts is read from the state before this message, so the
                    // snapshot removed just above is still found here; without a snapshot the
                    // current draft is used. The resulting update carries the article id and the
                    // uploaded video.
                    ArticlesFormMsg.UpdateArticle((videoUploadDrafts[m.articleId.id] ?: articleFormDraft).copy(articleId = m.articleId, videos = State.Value(result.value.toBundle())))
                }
                is Either.Failure -> noIo
            }
    is ArticlesFormMsg.ResetArticleVideo -> copy(videoUploads = videoUploads - m.articleId.id) to noIo

    // Removed media leaves the draft at once; its uploaded files are deleted, and the outcome
    // ends the running update of the draft's media state.
    is ArticlesFormMsg.RemoveVideo -> copy(articleFormDraft = articleFormDraft.copy(
        videoDraft = articleFormDraft.videoDraft.takeIf { it != m.articleDraftVideo },
        videos = articleFormDraft.videos.map { it.copy(data = it.data - m.articleDraftVideo, update = Update.Running) }
    )) to io {
        // The video draft was cleared above only if it equals the removed video. Only a remote
        // video has files to delete, its url and its cover; a local one passes an empty list, and
        // the result still arrives as ArticleVideoRemoved to end the running update.
        ArticlesFormMsg.ArticleVideoRemoved(AWS.removeFile(
            if (m.articleDraftVideo.url.isRemote) listOf(m.articleDraftVideo.url.toString(), m.articleDraftVideo.coverUrl) else emptyList()
        ))
    }
    is ArticlesFormMsg.ArticleVideoRemoved ->
        copy(articleFormDraft = articleFormDraft.copy(videos = articleFormDraft.videos.map { it.copy(update = m.result.toUpdate()) })) to noIo
    is ArticlesFormMsg.RemoveTitlePhoto -> copy(articleFormDraft = articleFormDraft.copy(
        photoDrafts = articleFormDraft.photoDrafts - m.photo,
        titlePhoto = articleFormDraft.titlePhoto.map { it.copy(update = Update.Running) }
    )) to (m.photo.url?.takeIf { Uri.parse(it).isRemote }?.let { url -> io { ArticlesFormMsg.TitlePhotoRemoved(AWS.removeFile(listOf(url))) } }
        ?: io(TitlePhotoRemovedProvider))
    is ArticlesFormMsg.TitlePhotoRemoved -> copy(articleFormDraft = articleFormDraft.copy(
        titlePhoto = if (m.result is Either.Value) State.Null else articleFormDraft.titlePhoto.map { it.copy(update = m.result.toUpdate()) }
    )) to noIo
    is ArticlesFormMsg.RemoveContentPhoto -> copy(articleFormDraft = articleFormDraft.copy(
        photoDrafts = articleFormDraft.photoDrafts - m.photo,
        photos = articleFormDraft.photos.map { it.copy(data = it.data - m.photo, update = Update.Running) }
    )) to (m.photo.url?.takeIf { Uri.parse(it).isRemote }?.let { url -> io { ArticlesFormMsg.ContentPhotoRemoved(AWS.removeFile(listOf(url))) } }
        ?: io(ContentPhotoRemovedProvider))
    is ArticlesFormMsg.ContentPhotoRemoved ->
        copy(articleFormDraft = articleFormDraft.copy(photos = articleFormDraft.photos.map { it.copy(update = m.result.toUpdate()) })) to noIo
}
