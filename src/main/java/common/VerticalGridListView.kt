/*
 * Vertical grid list that installs a RestoreGridLayoutManager and passes the restore hook and the
 * layout callback on to it, so callers set them on the view.
 */
package common

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class VerticalGridListView constructor(
    context: Context,
    attrs: AttributeSet
) : BaseRecyclerListView(context, attrs) {

    private val layoutManager = RestoreGridLayoutManager(getContext(), orientation = RecyclerView.VERTICAL)

    var onLayoutChildrenCallback: ((RecyclerView.Recycler?, RecyclerView.State?) -> Unit)? = null
        set(value) {
            layoutManager.onLayoutChildrenCallback = value
            field = value
        }

    init {
        // A size of 0 means views scrolled off screen are not kept in the item view cache.
        setItemViewCacheSize(0)
        setLayoutManager(layoutManager)
    }

    fun setOnRestoreState(action: () -> Unit) {
        layoutManager.setOnRestoreStateListener(action)
    }
}
