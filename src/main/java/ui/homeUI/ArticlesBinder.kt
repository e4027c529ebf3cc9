/*
 * Draws the article-search state onto the search screen. The swipe-refresh spinner follows the
 * Loading state. A Value shows a label row followed by one row per article. A Failure replaces the
 * list with a single error row that holds the text in the input field, so a retry can repeat that
 * query.
 */
package ui.homeUI

import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.konektr.android.R
import common.DataLoadMore
import common.NestedScope
import common.RecyclerListView
import common.State
import common.extensions.content
import common.showAs
import core.ApiError
import core.ArticelSearchItem

internal class ArticlesBinder(private val searchView: View) : (NestedScope,
        State<ApiError, DataLoadMore<List<ArticelSearchItem>>>) -> Unit {

    override fun invoke(
        scope: NestedScope,
        articlesResult: State<ApiError, DataLoadMore<List<ArticelSearchItem>>>
    ) {

        // The spinner runs only while the state is Loading, so both Value and Failure stop it.
        searchView.findViewById<SwipeRefreshLayout>(R.id.search_srl).isRefreshing =
            articlesResult is State.Loading

        when (articlesResult) {
            is State.Value -> {
                // The label row always comes first, so an empty result still shows the label on
                // its own.
                searchView.findViewById<RecyclerListView>(R.id.search_articles_rw).showOnlyChanged(
                    items =
                    listOf(
                        showAs(R.layout.item_search_label, "Popular articles", show = PopularArticlesLabel)
                    ) + articlesResult.value.dataBundle.data.map {
                        // Articles keep the order they have in the loaded data.
                        articleItem(it)
                    }
                )
            }
            is State.Failure -> {
                // The query for the error row is read from the input field at the moment of
                // failure.
                searchView.findViewById<RecyclerListView>(R.id.search_articles_rw).show(
                    listOf(
                        showArticleErrorItem(
                            searchView.findViewById<EditText>(R.id.search_input_et).content
                        )
                    )
                )
            }
            else -> {}
        }
    }
}
