/*
 * Sealed Msg subtype for the photo editor: three messages carry URIs or edited photos, one signals
 * that temporary photos were removed.
 */
package core

import android.net.Uri

sealed class PhotoEditorMsg : Msg() {
    data class UpdatePhotoUrisList(val uris: List<Uri>) : PhotoEditorMsg()
    data class UpdatePhoto(val uri: Uri) : PhotoEditorMsg()
    data class PhotosUpdated(val photos: List<EditorPhoto>) : PhotoEditorMsg()
    object TempPhotosRemoved : PhotoEditorMsg()
}
