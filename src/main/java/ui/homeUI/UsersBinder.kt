/*
 * Draws the user-search state onto the search screen. The spinner follows the Loading state. A
 * Value shows a label row followed by one row per user. A Failure replaces the list with a single
 * error row that holds the text in the input field, so a retry can repeat that user search.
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
import core.UserSearchItem

internal class UsersBinder(private val searchView: View) : (NestedScope,
        State<ApiError, DataLoadMore<List<UserSearchItem>>>) -> Unit {

    override fun invoke(
        scope: NestedScope,
        usersResult: State<ApiError, DataLoadMore<List<UserSearchItem>>>
    ) {

        // The spinner runs only while the state is Loading, so both Value and Failure stop it.
        searchView.findViewById<SwipeRefreshLayout>(R.id.search_srl).isRefreshing =
            usersResult is State.Loading

        when (usersResult) {
            is State.Value -> {
                // The label row is drawn by CurrentSearchLabel, so its text is set from
                // currentSearchLabelString. It always comes first, even when there are no users.
                searchView.findViewById<RecyclerListView>(R.id.search_users_rw).showOnlyChanged(
                    items = listOf(
                        showAs(R.layout.item_search_label, "Popular users", show = CurrentSearchLabel)
                    ) + usersResult.value.dataBundle.data.map {
                        userItem(it)
                    }
                )
            }
            is State.Failure -> {
                // The query for the error row is read from the input field at the moment of
                // failure.
                searchView.findViewById<RecyclerListView>(R.id.search_users_rw).show(
                    listOf(
                        showUserErrorItem(
                            searchView.findViewById<EditText>(R.id.search_input_et).content
                        )
                    )
                )
            }
            else -> {}
        }
    }
}
