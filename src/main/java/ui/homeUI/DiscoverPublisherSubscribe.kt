/*
 * When the article list state holds a value, maps every article to its publisher id and passes
 * that list to the user-state service's subscribeToUserStates; a null or non-value state does
 * nothing.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import common.DataLoadMore
import common.NestedScope
import common.State
import core.ApiError
import core.ArticleItem
import core.state

internal class DiscoverPublisherSubscribe(
    private val discoverView: View
) : Function2<NestedScope, State<out ApiError, DataLoadMore<List<ArticleItem>>>?, Unit> {
    override fun invoke(
        bindNested: NestedScope,
        articleListState: State<out ApiError, DataLoadMore<List<ArticleItem>>>?
    ) {
        if (articleListState is State.Value) {
            Log.d("adding change subscribe", "adding new possible publishers")
            val articles = articleListState.value.dataBundle.data
            discoverView.state.userStateService.subscribeToUserStates(
                articles.map { it.publisher.id.id }
            )
        }
    }
}
