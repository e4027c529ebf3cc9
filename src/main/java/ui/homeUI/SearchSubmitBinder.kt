/*
 * Routes a search submission by the current search type. Content searches send the selected
 * categories, article and user searches send the text of the search input, and a null type sends
 * nothing.
 */
package ui.homeUI

import android.view.View
import android.widget.EditText
import com.konektr.android.R
import common.NestedScope
import common.extensions.content
import core.FILTER_ALL
import core.SearchMsg
import core.SearchType
import core.send

internal class SearchSubmitBinder(
    private val search: View
) : (NestedScope, Triple<Unit, SearchType?, Set<Int>>) -> Unit {
    override fun invoke(
        bind: NestedScope,
        p2: Triple<Unit, SearchType?, Set<Int>>
    ) {
        val (_, type, categories) = p2
        when (type) {
            // A selection that contains All is replaced by an empty set, the same way
            // GenderSelectedBinder does it.
            SearchType.CONTENT -> search.send(SearchMsg.LoadContentItemList(if (categories.contains(FILTER_ALL)) emptySet() else categories))
            SearchType.ARTICLES -> search.send(SearchMsg.LoadArticles(search.findViewById<EditText>(R.id.search_input_et).content))
            SearchType.USERS -> search.send(SearchMsg.LoadUsers(search.findViewById<EditText>(R.id.search_input_et).content))
            else -> {}
        }
    }
}
