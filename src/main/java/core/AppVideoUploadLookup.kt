/*
 * Selector that returns the upload state for the captured article id string, a list of draft
 * videos when loaded, or State.Null when videoUploads has no entry for that article.
 */
package core

import common.DataBundle
import common.State

import kotlin.jvm.internal.Lambda

internal class AppVideoUploadLookup(mArticleId: String) : Lambda<State<ApiError, DataBundle<List<ArticleDraftVideo>>>>(1), Function1<AppState, State<ApiError, DataBundle<List<ArticleDraftVideo>>>> {

	private val articleId = mArticleId
	override fun invoke(p1: AppState): State<ApiError, DataBundle<List<ArticleDraftVideo>>> {
		return p1.videoUploads[articleId] ?: State.Null
	}
}
