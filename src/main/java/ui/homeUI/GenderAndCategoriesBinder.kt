/*
 * Applies a new gender and category selection. It updates the gender display, stores the
 * categories in the shared Ref, rewires pull-to-refresh, requests the article list and redraws the
 * category strip so its selection marks are rebound.
 */
package ui.homeUI

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.konektr.android.R
import common.HorizontalListView
import common.NestedScope
import common.RecyclerAdapter
import core.ArticlesMsg
import core.FILTER_ALL
import core.Gender
import core.send
import kotlin.jvm.internal.Ref

public class GenderAndCategoriesBinder(private val discoverView: View, private val categoriesSelected: Ref.ObjectRef<Set<Int>>) : Function2<NestedScope, Pair<Gender, Set<Int>>, Unit> {
    override fun invoke(scope: NestedScope, genderAndCategories: Pair<Gender, Set<Int>>) {
        val (genderLastSelected, categories) = genderAndCategories
        discoverView.identifyGender(genderLastSelected)
        categoriesSelected.element = categories
        if (categoriesSelected.element.contains(FILTER_ALL))
            // FILTER_ALL wins over any other id: {FILTER_ALL, 5} becomes the empty set, and that
            // empty set is what the load message and the refresh listener send.
            categoriesSelected.element = emptySet()
        // The listener reads the Ref at the moment a refresh happens, but the gender is fixed from
        // this call.
        discoverView.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).setOnRefreshListener {
            discoverView.send(ArticlesMsg.LoadAllArticlesList(categoriesSelected.element, genderLastSelected))
        }
        discoverView.send(ArticlesMsg.LoadAllArticlesList(categoriesSelected.element, genderLastSelected))
        (discoverView.findViewById<HorizontalListView>(R.id.discover_categories_rw).adapter as RecyclerAdapter).notifyDataSetChanged()
    }
}
