package common

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list; a layout manager already set from XML attributes is kept.
 */
open class RecyclerListView(context: Context, attrs: AttributeSet) : BaseRecyclerListView(context, attrs) {

    init {
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    }
}

/**
 * Like ListAdapter.submitList: only the rows that changed are rebound. The adapter must be a
 * RecyclerAdapter; otherwise the cast throws.
 */
fun RecyclerView.submitList(items: List<ListItem>) = (adapter as RecyclerAdapter).showOnlyChanged(items)

fun RecyclerView.clearItems() = (adapter as RecyclerAdapter).show(emptyList())
