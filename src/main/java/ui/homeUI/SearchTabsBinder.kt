/*
 * Fills the two-tab search type bar to match the session and sets the shared
 * currentSearchLabelString to go with it.
 */
package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import common.extensions.string
import core.Session
import ui.TabLayoutView

internal class SearchTabsBinder(
    private val search: View
) : (NestedScope, Session) -> Unit {
    override fun invoke(
        bind: NestedScope,
        p2: Session
    ) {
        // Tab 0 is always articles. Tab 1 reads users for publishers and publishers otherwise, and
        // SearchTabSelectedListener maps index 1 to SearchType.USERS in both cases.
        search.findViewById<TabLayoutView>(R.id.search_type_tl).setItems(listOf(
            search.string(R.string.search_articles_tab_title),
            when (p2) {
                is Session.Publisher -> search.string(R.string.search_users_tab_title)
                else -> search.string(R.string.search_publishers_tab_title)
            }
        ))
        when (p2) {
            is Session.Publisher ->
                currentSearchLabelString = search.string(R.string.search_popular_users)
            else ->
                currentSearchLabelString = search.string(R.string.search_popular_publishers)
        }

    }

}
