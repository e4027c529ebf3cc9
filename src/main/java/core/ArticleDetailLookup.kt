/*
 * Selects one article's detail state from AppState, keyed by the article id captured at
 * construction.
 */
package core

import common.DataBundle
import common.State

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private class ArticleDetailLookup(private val articleId: ArticleId) :
    Lambda<State<ApiError, DataBundle<ArticleDetail>>>(1),
    Function1<AppState, State<ApiError, DataBundle<ArticleDetail>>> {
    /**
     * An id absent from articleDetails gives State.Null instead of null.
     */
    override fun invoke(state: AppState): State<ApiError, DataBundle<ArticleDetail>> =
        state.articleDetails[articleId] ?: State.Null
}
