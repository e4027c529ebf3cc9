/*
 * Looks up one publisher's article list state in AppState by publisher id, and returns State.Null
 * instead of null when the entry is missing or not a State.
 */
package core

import common.DataLoadMore
import common.State

/**
 * Only the State type is checked at runtime; the list's generic type arguments are erased.
 */
@Suppress("UNCHECKED_CAST")
internal class PublishersArticlesSelector(
    private val publisherId: UserId
) : (AppState) -> State<ApiError, DataLoadMore<List<PublisherDetailArticle>>> {
    override fun invoke(state: AppState): State<ApiError, DataLoadMore<List<PublisherDetailArticle>>> {
        return (state.publishersArticles[publisherId] as? State<ApiError, DataLoadMore<List<PublisherDetailArticle>>>)
            ?: State.Null
    }
}
