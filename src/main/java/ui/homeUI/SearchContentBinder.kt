/*
 * Draws the content-search state, together with the selected categories, onto the content grid.
 * The selected set is normalized first, and the spinner follows the Loading state. A Value lays
 * the items out as alternating blocks of pairs and may end with a load-more row. A Failure shows
 * one error row. Both of those rows carry the normalized categories, so later loads use the same
 * filter.
 */
package ui.homeUI

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.konektr.android.R
import common.DataLoadMore
import common.NestedScope
import common.RecyclerListView
import common.State
import core.ApiError
import core.ContentSearchItem
import core.FILTER_ALL

internal class SearchContentBinder(private val searchView: View) :
    (NestedScope, Pair<State<ApiError, DataLoadMore<List<ContentSearchItem>>>, Set<Int>>) -> Unit {

    override fun invoke(
        scope: NestedScope,
        resultAndCategories:
        Pair<State<ApiError, DataLoadMore<List<ContentSearchItem>>>, Set<Int>>
    ) {
        // The selection may hold FILTER_ALL alongside other ids. Any set that contains it
        // collapses to empty.
        val (searchContentResult, selected) = resultAndCategories
        // "All" is sent as no filter.
        val categories = if (selected.contains(FILTER_ALL)) emptySet() else selected

        // The spinner runs only while the state is Loading.
        searchView.findViewById<SwipeRefreshLayout>(R.id.search_srl).isRefreshing =
            searchContentResult is State.Loading

        // For example, 14 items make blocks of 6, 6 and 2 items at indexes 0, 1 and 2, so their
        // layout flags are true, false and true. The last block holds a single pair.
        when (searchContentResult) {
            is State.Value -> {
                // Items are grouped in blocks of six, each block split into pairs; blocks alternate layout by index
                searchView.findViewById<RecyclerListView>(R.id.search_content_rw).show(searchContentResult.value.dataBundle.data
                    .windowed(6, 6, true)
                    .mapIndexed { index, itemList ->
                        val listOfPairs = itemList.windowed(2, 2, true)
                            .map { pair ->
                                pair.first() to pair.getOrNull(1)
                            }
                        // A block with an odd count ends in a pair with no second item. For
                        // example, 5 items give 3 pairs.
                        contentItemItem(listOfPairs, index % 2 == 0)
                    } +
                        if(searchContentResult.value.canLoadMore) listOf(
                            loadMoreContent(
                                searchContentResult.value,
                                categories
                            )
                        )
                        else listOf()
                )
            }
            is State.Failure -> {
                // The error row gets the normalized set, so a retry after choosing All sends an
                // empty set.
                searchView.findViewById<RecyclerListView>(R.id.search_content_rw)
                    .show(listOf(showErrorItem(categories)))
            }
            else -> {}
        }
    }
}
