/*
 * Grid layout manager that calls two externally set hooks after every layout pass. The superclass
 * lays out children first, then the restore hook runs, then the optional callback gets the same
 * recycler and state.
 */
package common

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RestoreGridLayoutManager(
    context: Context,
    spanCount: Int = 1,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    var onLayoutChildrenCallback: ((RecyclerView.Recycler?, RecyclerView.State?) -> Unit)? = null

    var onRestoreState: () -> Unit = {}

    fun setOnRestoreStateListener(onRestoreStateListener: () -> Unit) {
        onRestoreState = onRestoreStateListener
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        // Runs after super has placed the views, so the hook can rely on them; the default is an
        // empty lambda.
        onRestoreState.invoke()
        onLayoutChildrenCallback?.invoke(recycler, state)
    }
}
