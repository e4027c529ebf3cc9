/*
 * A RecyclerView that always holds a RecyclerAdapter and passes list updates to it. Restored
 * instance state is applied at once and also kept, so restoreScroll can apply it a second time,
 * just once, after showOnlyChanged has filled the adapter and the saved scroll position can point
 * at items that now exist.
 */
package common

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerListView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var state: Parcelable? = null

    init {
        adapter = RecyclerAdapter()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(state)
        this.state = state
    }

    /**
     * Does nothing once the kept state has been used or if none was restored.
     */
    fun restoreScroll() {
        state?.let {
            super.onRestoreInstanceState(it)
            state = null
        }
    }

    fun show(items: List<ListItem>) = (adapter as RecyclerAdapter).show(items)

    fun removeAndAdd(items: List<ListItem>) = (adapter as RecyclerAdapter).removeLastAndAdd(items)

    fun scrollBottom() {
        // On an empty adapter the index would be -1, so it is coerced to 0.
        scrollToPosition(((adapter?.itemCount ?: 0) - 1).coerceAtLeast(0))
    }

    fun showOnlyChanged(items: List<ListItem>) {
        (adapter as RecyclerAdapter).showOnlyChanged(items)
        restoreScroll()
    }
}
