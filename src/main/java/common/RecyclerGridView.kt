/*
 * A two-column grid RecyclerView that owns its RecyclerAdapter and forwards show and showUnique to
 * it.
 */
package common

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

@Suppress("MemberVisibilityCanBePrivate")
open class RecyclerGridView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var state: Parcelable? = null
    private val layoutManager: GridLayoutManager = GridLayoutManager(context, 2)
    val itemsAdapter = RecyclerAdapter()

    init {
        setHasFixedSize(true)
        setLayoutManager(layoutManager)
        adapter = itemsAdapter
    }

    fun show(items: List<ListItem>) {
        itemsAdapter.show(items)
    }

    open fun showUnique(items: List<ListItem>) {
        itemsAdapter.showUnique(items)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        // Keeps the restored state so restoreScroll can apply it again later.
        this.state = state
    }

    fun restoreScroll() {
        // Applies the kept state once and then clears it, so later calls do nothing until the next
        // restore.
        state?.let { super.onRestoreInstanceState(it).also { _ -> state = null } }
    }

    fun scrollTop() {
        layoutManager.scrollToPosition(0)
    }

    /**
     * Extension usable only inside this class; the list's layout manager must be a
     * LinearLayoutManager, or the cast throws.
     */
    fun RecyclerListView.horizontal(): RecyclerListView {
        (this.layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
        return this
    }
}
