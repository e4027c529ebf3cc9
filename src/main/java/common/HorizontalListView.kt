/*
 * Horizontal list view whose layout manager also reports restore and layout-children events. The
 * view installs a horizontal RestoreLinearLayoutManager at construction. Its two setters forward
 * callbacks to that manager.
 */
package common

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class HorizontalListView(
    context: Context,
    attrs: AttributeSet,
) : BaseRecyclerListView(context, attrs) {
    private val restoreLayoutManager =
        RestoreLinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL)

    /**
     * The callback goes on to the layout manager, so it takes effect on the next layout.
     */
    fun setOnLayoutChildrenCallback(callback: ((RecyclerView.Recycler?, RecyclerView.State?) -> Unit)?) {
        restoreLayoutManager.onLayoutChildrenCallback = callback
    }

    init {
        // With no view cache, items scrolled off screen go straight to the recycled pool and are
        // rebound when they return.
        setItemViewCacheSize(0)
        restoreLayoutManager.isAutoMeasureEnabled
        layoutManager = restoreLayoutManager
    }

    /**
     * The action is stored on the layout manager, which decides when to invoke it.
     */
    fun setOnRestoreState(action: () -> Unit) {
        restoreLayoutManager.setOnRestoreStateListener(action)
    }
}
