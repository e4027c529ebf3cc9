/*
 * Tracks which ViewPager2 page is shown and calls each ListItem's onDetach and onVisible hooks as
 * the page changes, but only while the state is RESUMED. The page-change callback is registered at
 * construction. On page selection or once scrolling goes idle, it detaches the item at
 * latestPosition and then shows the new current item. showOnlyChanged moves existing views onto
 * new items whose data is equal before handing the list to the adapter. pause detaches every item
 * that has a view, and resume shows the current item.
 */
package common.extensions

import androidx.viewpager2.widget.ViewPager2
import common.ListItem

data class ViewPagerWrapper(val viewPager2: ViewPager2) {
    var state: State = State.PAUSED
    var items: List<ListItem> = emptyList()
    /**
     * -1 means no page has been handled yet, so getOrNull(-1) is null and the first change
     * detaches nothing.
     */
    var latestPosition = -1

    private val callback = object  : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // validate the state
            if (state == State.PAUSED) return

            // A repeat selection of the same page is skipped, except page 0: with latestPosition 0
            // and position 0, item 0 is detached and shown again.
            if (latestPosition != 0 && latestPosition == position) return

            // Selections made mid-drag or mid-settle are left for onPageScrollStateChanged, which
            // acts once the state reaches idle.
            if (viewPager2.scrollState != ViewPager2.SCROLL_STATE_IDLE) return

            items
                .getOrNull(latestPosition)
                ?.also { item ->
                    item.view
                        ?.also { view ->
                            item.onDetach?.invoke(view)
                        }
                }

            latestPosition = position

            items
                .getOrNull(position)
                ?.also { item ->
                    item.view
                        ?.also { view ->
                            item.onVisible?.invoke(view)
                        }
                }
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // validate the state
            if (this@ViewPagerWrapper.state == State.PAUSED) return

            // just ignore, since [onPageSelected] should have handled it
            if (latestPosition == viewPager2.currentItem) return

            // Only the idle state moves latestPosition, so a swipe fires the hooks once, after it
            // lands.
            if (state != ViewPager2.SCROLL_STATE_IDLE) return

            items
                .getOrNull(latestPosition)
                ?.also { item ->
                    item.view
                        ?.also { view ->
                            item.onDetach?.invoke(view)
                        }
                }

            // Updated between detach and show, so the next change detaches this page.
            latestPosition = viewPager2.currentItem

            items
                .getOrNull(viewPager2.currentItem)
                ?.also { item ->
                    item.view
                        ?.also { view ->
                            item.onVisible?.invoke(view)
                        }
                }
        }
    }

    init {
        viewPager2.registerOnPageChangeCallback(callback)
    }

    fun showOnlyChanged(items: List<ListItem>) {
        items.forEach { item ->
            // search item in current items
            // if its not in current items, then it is still not in the viewpager
            item.view = this
                .items
                .firstOrNull { currItem -> currItem.data == item.data }
                ?.run { view }

        }
        this.items = items
        viewPager2.showOnlyChanged(items)
    }

    fun pause() {
        state = State.PAUSED
        items.forEach { item ->
            item.view
                ?.also { view ->
                    item.onDetach?.invoke(view)
                }
        }
    }

    fun resume() {
        state = State.RESUMED
        items
            .getOrNull(viewPager2.currentItem)
            ?.also { item ->
                item.view
                    ?.also { view ->
                        item.onVisible?.invoke(view)
                    }
            }
        // Syncing here stops the next callback from treating the current page as a new one.
        latestPosition = viewPager2.currentItem
    }

    enum class State {
        PAUSED, RESUMED
    }
}
