/*
 * Fills the discover category strip. While the category state is State.Null it only asks for
 * categories to be loaded. Once they hold a value it builds the list to show, and loading or
 * failure states change nothing. Three fixed tabs go in front of the loaded categories, and a
 * Giveaway tab is inserted when the meetup state holds a non-empty list. Each item is marked
 * selected when its id is in the given set.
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

public class CategoriesBinder(private val discoverView: View) : Function2<NestedScope, Pair<Triple<State<ApiError, DataBundle<List<ArticleCategory>>>, Set<Int>, Session>, State<ApiError, DataBundle<List<Meetup>>>>, Unit> {
    override fun invoke(scope: NestedScope, info: Pair<Triple<State<ApiError, DataBundle<List<ArticleCategory>>>, Set<Int>, Session>, State<ApiError, DataBundle<List<Meetup>>>>) {
        val (articlesCState, meetups) = info
        val (allCategories, SelectedCategoryIds, session) = articlesCState
        when{
           allCategories == State.Null ->{
                discoverView.send(ArticlesMsg.LoadArticleCategories)
            }
           allCategories is State.Value -> {
                // A copy is made so the fixed tabs are inserted without touching the list held in
                // the state.
                val categories = allCategories.value.data.toMutableList()
                categories.add(0, ArticleCategory(id = FILTER_ALL, name = "All", image = ""))
                categories.add(1, ArticleCategory(id = FILTER_FOLLOWING, name = "Following", image = ""))
                categories.add(2, ArticleCategory(id = FILTER_MY_PAID, name = "My Paid", image = ""))
                // This is null unless the meetup state is a value, so loading or failed meetups
                // give no Giveaway tab.
                val meetupData = meetups.valueOrNull
                // Publishers get the giveaway tab right after "Following", everyone else after "My Paid".
                if (session !is Session.Publisher) {
                    if (meetupData != null && meetupData.data.isNotEmpty()) {
                        Log.d("meetup", meetupData.data.toString())
                        // The order here is All, Following, My Paid, Giveaway, then the loaded
                        // categories.
                        categories.add(3, ArticleCategory(id = FILTER_CONTEST, name = "Giveaway", image = ""))
                    }
                } else if (meetupData != null && meetupData.data.isNotEmpty()) {
                    Log.d("meetup", meetupData.data.toString())
                    // Inserting at index 2 shifts My Paid one place right, giving All, Following,
                    // Giveaway, My Paid, then the loaded categories.
                    categories.add(2, ArticleCategory(id = FILTER_CONTEST, name = "Giveaway", image = ""))
                }
                Log.d("allCategories", allCategories.value.data.toString())
                (Log.d("SelectedCategoryIds", SelectedCategoryIds.toString()))
                (discoverView.findViewById<HorizontalListView>(R.id.discover_categories_rw)).showOnlyChanged(categories.map { categoryItem(it, SelectedCategoryIds.contains(it.id)) })
            }
        }
    }
}
