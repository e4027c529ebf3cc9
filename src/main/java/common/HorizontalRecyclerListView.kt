/*
 * Horizontal RecyclerView that holds back a restored scroll state until the caller has supplied
 * items. It restores the state once when the system restores it. It keeps that state and applies
 * it again when restoreScroll is called, normally after show.
 */
package common

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class HorizontalRecyclerListView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var state: Parcelable? = null
    val itemsAdapter = RecyclerAdapter()

    init {
        this.setHasFixedSize(true)
        // Keeps a layout manager already set from XML attributes and falls back to a horizontal,
        // non-reversed one.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = itemsAdapter
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        // Restoring may happen before items exist, so the state is kept for a second attempt in
        // restoreScroll.
        this.state = state
    }

    fun show(items: List<ListItem>) {
        itemsAdapter.show(items)
    }

    fun restoreScroll() {
        // Single use: the state is cleared after applying, so later calls do nothing until the
        // next restore.
        state?.let {
            super.onRestoreInstanceState(it)
            state = null
        }
    }
}
