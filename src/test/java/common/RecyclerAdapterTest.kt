/*
 * Checks that RecyclerAdapter.removeLastAndAdd replaces only the last row and reports it as one
 * removal and one insertion, not a full reload.
 */
package common

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lists' swap of their last row for the next page (BaseRecyclerListView.removeAndAdd). */
@RunWith(RobolectricTestRunner::class)
class RecyclerAdapterTest {
    /**
     * The layout number is also what getItemViewType returns, so each row can be read back by its
     * number.
     */
    private fun row(layout: Int) = ListItem(layout, null, {}, layout, null, null)

    @Test
    fun theLastRowGivesWayToTheNextPage() {
        val adapter = RecyclerAdapter().apply { show(listOf(row(1), row(2))) }
        val told = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(start: Int, count: Int) { told += "removed $start+$count" }
            override fun onItemRangeInserted(start: Int, count: Int) { told += "inserted $start+$count" }
        })
        adapter.removeLastAndAdd(listOf(row(3), row(4), row(5)))
        assertEquals(listOf(1, 3, 4, 5), (0 until adapter.itemCount).map(adapter::getItemViewType))
        // Position 1 is the old last row: it goes out alone, and the three new rows go in from
        // that same position.
        assertEquals(listOf("removed 1+1", "inserted 1+3"), told)
    }
}
