/*
 * Wraps a ViewPager2 for page tracking and pushes lists to its adapter, which must be a
 * RecyclerAdapter.
 */
package common.extensions

import androidx.viewpager2.widget.ViewPager2
import common.ListItem
import common.RecyclerAdapter

fun ViewPager2.showOnlyChanged(items: List<ListItem>) {
    (adapter as RecyclerAdapter).showOnlyChanged(items)
}

fun ViewPager2.setup(): ViewPagerWrapper {
    return ViewPagerWrapper(this)
}
