/*
 * Pairs an optional remote url with an optional local Uri for a draft photo.
 */
package core

import android.net.Uri

data class ArticleDraftPhoto(
        val url: String?,
        val localUri: Uri?
)
