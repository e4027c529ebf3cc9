/*
 * Maps a tab index to a search. Index 0 loads articles and index 1 loads users, each using the
 * current input text, and then publishes the matching type to currentSearchType. Any other index
 * does nothing.
 */
package ui.homeUI

import android.view.View
import android.widget.EditText
import com.konektr.android.R
import common.extensions.content
import core.SearchMsg
import core.SearchType
import core.send

internal class SearchTabSelectedListener(
    private val search: View
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                search.send(SearchMsg.LoadArticles(search.findViewById<EditText>(R.id.search_input_et).content))
                currentSearchType.onNext(SearchType.ARTICLES)
            }
            1 -> {
                search.send(SearchMsg.LoadUsers(search.findViewById<EditText>(R.id.search_input_et).content))
                currentSearchType.onNext(SearchType.USERS)
            }
        }
    }
}
