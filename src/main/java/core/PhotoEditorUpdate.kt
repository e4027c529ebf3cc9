package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.noIo
import okhttp3.Response

/**
 * The photos of the editor screen, each with its cropped copy once there is one. Nothing here
 * leaves the app.
 */
fun AppState.updatePhotoEditorGallery(
    http: (Http) -> Either<HttpError, Response>,
    m: PhotoEditorMsg
): Pair<AppState, IO<Msg>> = when (m) {
    is PhotoEditorMsg.UpdatePhotoUrisList -> copy(editorPhotos = m.uris.map { EditorPhoto(it) }) to noIo
    // A crop is written to a temp file named after the original's last path segment
    // (createTempPhotoFile), which tells whose copy it is.
    is PhotoEditorMsg.UpdatePhoto -> {
        val edited = editorPhotos
            .filter { photo -> photo.originalUri.lastPathSegment?.let { m.uri.lastPathSegment.orEmpty().startsWith(it) } == true }
            .maxByOrNull { it.originalUri.lastPathSegment!!.length }
        copy(editorPhotos = editorPhotos.map { if (it === edited) it.copy(editedUri = m.uri) else it }) to noIo
    }
    is PhotoEditorMsg.PhotosUpdated -> copy(editorPhotos = m.photos) to noIo
    // The cropped copies are gone with the temp files, so the photos fall back to their originals.
    is PhotoEditorMsg.TempPhotosRemoved -> copy(editorPhotos = editorPhotos.map { it.copy(editedUri = null) }) to noIo
}
