/*
 * Keeps a photo's original Uri; editedUri defaults to null when no edit is recorded.
 */
package core

import android.net.Uri

data class EditorPhoto(
    val originalUri: Uri,
    val editedUri: Uri? = null,
)
