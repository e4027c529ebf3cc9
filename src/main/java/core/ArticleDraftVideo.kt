/*
 * Pairs a video Uri with a cover image URL for a draft.
 */
package core

import android.net.Uri

data class ArticleDraftVideo(
    val url: Uri,
    val coverUrl: String
)
