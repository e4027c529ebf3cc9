/*
 * Linear layout manager with the same order as the grid variant: the superclass lays out first,
 * then the restore hook runs, then the optional callback runs with the same recycler and state.
 */
package common

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RestoreLinearLayoutManager(
    context: Context,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    var onLayoutChildrenCallback: ((RecyclerView.Recycler?, RecyclerView.State?) -> Unit)? = null

    var onRestoreState: () -> Unit = {}

    fun setOnRestoreStateListener(onRestoreStateListener: () -> Unit) {
        onRestoreState = onRestoreStateListener
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        // Fires on every layout pass, not just the first, so the hook may be called many times.
        onRestoreState.invoke()
        onLayoutChildrenCallback?.invoke(recycler, state)
    }
}
