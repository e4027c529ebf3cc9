/*
 * Scrolls the banner list one item forward each time a loaded banner state arrives, wrapping from
 * the last banner back to the first. The scope and the Boolean in the pair are not read.
 */
package ui.leaderboardsUI

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.konektr.android.R

import common.DataBundle
import common.HorizontalListView
import common.NestedScope
import common.State

import core.ApiError
import core.Banners

class BannerScroller(val view: View) :
    (NestedScope, Pair<Boolean, State<ApiError, DataBundle<List<Banners>>>>) -> Unit {
    
    override fun invoke(p1: NestedScope, p2: Pair<Boolean, State<ApiError, DataBundle<List<Banners>>>>) {
        val state = p2.second
        if (state is State.Value) {
            val items = state.value.data.size
            
            // Zero or one banner leaves nothing to rotate to, so the list stays put.
            if (items <= 1) {
                return
            }
            
            // A missing layout manager counts as position 0, and if no item is fully visible the
            // call returns -1, so the next position is 0.
            val manager = view.findViewById<HorizontalListView>(R.id.leaderboards_viewPager).layoutManager as LinearLayoutManager?
            val position = manager?.findFirstCompletelyVisibleItemPosition() ?: 0
            // Advance to the next banner, wrapping around to the first one
            val nextPosition = if (position + 1 < items) {
                position + 1
            } else {
                // With 3 banners showing item 2, 3 is not below 3, so it wraps to 0.
                0
            }
            
            view.findViewById<HorizontalListView>(R.id.leaderboards_viewPager).smoothScrollToPosition(nextPosition)
        }
    }
}
