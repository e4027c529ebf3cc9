/*
 * Starts a search from the current text and search type. ARTICLES sends LoadArticles and USERS
 * sends LoadUsers, each with the text. CONTENT, null and any other type send nothing.
 */
package ui.homeUI

import android.view.View
import common.NestedScope
import core.SearchMsg
import core.SearchType
import core.send

internal class SearchTypeBinder(private val searchView: View)
    : (NestedScope, Pair<String, SearchType?>) -> Unit {

    override fun invoke(scope: NestedScope, textAndSearchType: Pair<String, SearchType?>) {
        val searchText: String = textAndSearchType.first
        val searchType: SearchType? = textAndSearchType.second
        // The text is sent as it is, even when it is empty.
        when (searchType) {
            SearchType.ARTICLES ->
                searchView.send(SearchMsg.LoadArticles(searchText))
            SearchType.USERS ->
                searchView.send(SearchMsg.LoadUsers(searchText))
            else -> {}
        }
    }
}
