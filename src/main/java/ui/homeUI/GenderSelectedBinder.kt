/*
 * Reacts to a new gender and category selection. It updates the search view's gender display,
 * stores the categories in the shared reference and requests content for them.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import com.konektr.android.R
import common.HorizontalListView
import common.NestedScope
import common.RecyclerAdapter
import core.FILTER_ALL
import core.Gender
import core.SearchMsg
import core.send
import kotlin.jvm.internal.Ref

internal class GenderSelectedBinder(
    private val search: View,
    private val categoriesSelected: Ref.ObjectRef<Set<Int>>
) : (NestedScope, Pair<Gender, Set<Int>>) -> Unit {
    override fun invoke(p1: NestedScope, p2: Pair<Gender, Set<Int>>) {
        val (gender, categories) = p2
        search.identifyGenderSearch(gender, categories)
        categoriesSelected.element = categories
        // 30 is the "All" category
        if (categoriesSelected.element.contains(FILTER_ALL))
            // A selection that includes All is sent as an empty set, and the shared reference
            // keeps that empty set for anyone else who reads it.
            categoriesSelected.element = emptySet()
        search.send(SearchMsg.LoadContentItemList(categoriesSelected.element, gender))
        (search.findViewById<HorizontalListView>(R.id.search_categories_rw).adapter as RecyclerAdapter).notifyDataSetChanged()
        Log.d("SelectedGender",gender.toString())
    }

}
