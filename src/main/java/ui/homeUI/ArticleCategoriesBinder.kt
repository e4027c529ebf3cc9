/*
 * Turns the article-category load state, the user's selected category ids, the session and the
 * meetup load state into the category row of the search view. A Null state asks for the categories
 * to be loaded. A loaded state is copied, fixed filter entries are put in front, and the row is
 * drawn with each entry marked selected when its id is in the selection set.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.HorizontalListView
import common.NestedScope
import common.State
import common.valueOrNull
import core.ApiError
import core.ArticleCategory
import core.ArticlesMsg
import core.FILTER_ALL
import core.FILTER_CONTEST
import core.FILTER_FOLLOWING
import core.FILTER_MY_PAID
import core.Meetup
import core.Session
import core.send

internal class ArticleCategoriesBinder(
    private val search: View
) : (NestedScope, Pair<Triple<State<ApiError, DataBundle<List<ArticleCategory>>>, Set<Int>, Session>, State<ApiError, DataBundle<List<Meetup>>>>) -> Unit {
    override fun invoke(
        bind: NestedScope,
        input: Pair<Triple<State<ApiError, DataBundle<List<ArticleCategory>>>, Set<Int>, Session>,
            State<ApiError, DataBundle<List<Meetup>>>>
    ) {
        val (categoriesAndSelection, meetups) = input
        val (categoriesState, userSelected,session) = categoriesAndSelection
        when (categoriesState) {
            // While nothing is loaded, this only requests the categories, and the row is drawn on
            // a later call once the state holds a value.
            State.Null -> search.send(ArticlesMsg.LoadArticleCategories)
            else -> {
                // States other than Null and Value leave the row as it is.
                if (categoriesState is State.Value) {
                    Log.d("ArticleCategories", "ArticleCategoriesLoaded")
                    val categories = categoriesState.value.data.toMutableList()
                    // The fixed filters go ahead of the loaded categories, so the loaded ones
                    // start at index 3, or at index 4 once Giveaway is added.
                    categories.add(0,ArticleCategory(FILTER_ALL,"All",""))
                    categories.add(1,ArticleCategory(FILTER_FOLLOWING,"Following",""))
                    categories.add(2,ArticleCategory(FILTER_MY_PAID,"My Paid",""))
                    // The giveaway category is only offered while there are meetups
                    when(session){
                        is Session.Publisher -> meetups.valueOrNull?.takeUnless { it.data.isEmpty() }?.let {
                            // For publishers, Giveaway lands before My Paid: All, Following,
                            // Giveaway, My Paid, then the loaded categories.
                            categories.add(2,ArticleCategory(FILTER_CONTEST,"Giveaway",""))
                        }
                        else -> meetups.valueOrNull?.takeUnless { it.data.isEmpty() }?.let {
                            // Other sessions get it after My Paid: All, Following, My Paid,
                            // Giveaway, then the loaded categories.
                            categories.add(3,ArticleCategory(FILTER_CONTEST,"Giveaway",""))
                        }
                    }
                    // The whole list is passed on every call, and the selected flag is worked out
                    // again from userSelected each time.
                    search.findViewById<HorizontalListView>(R.id.search_categories_rw)
                        .showOnlyChanged(categories.map {
                            categoryItem(it, userSelected.contains(it.id))
                        })

                }
            }
        }
    }
}
