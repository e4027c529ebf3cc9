/*
 * A RecyclerView adapter driven by ListItem: each item's layout id is its view type, and binding
 * is delegated to the item. Rows are replaced whole with show or showUnique, or diffed with
 * showOnlyChanged using each item's isSame and changePayload hooks. An optional bind animation
 * gets the current and previous bound positions.
 */
package common

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import common.extensions.inflate

open class RecyclerAdapter : RecyclerView.Adapter<ViewHolder>() {

    protected val items = ArrayList<ListItem>()
    var selectedItem: ListItem? = null
    var selectedItemPos: Int = -1
    var turnOffAnimation = false
    private var onBindAnimation: ((currPos: Int, lastPos: Int, view: View) -> Unit)? = null
    /**
     * Position last passed to the bind animation; it changes only when an animation is set and
     * turnOffAnimation is false.
     */
    var lastPosition = 0

    fun setOnBindAnimation(animation: ((currPos: Int, lastPos: Int, view: View) -> Unit)?) {
        onBindAnimation = animation
    }

    override fun getItemViewType(position: Int): Int = items[position].layoutId
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].show(holder.itemView)
        // invoke yields a non-null Unit only when an animation is set, so lastPosition moves just
        // in that case.
        if (itemCount > 0 && !turnOffAnimation) onBindAnimation?.invoke(position, lastPosition, holder.itemView)?.also { lastPosition = position }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // Non-empty payloads come from diffing, and an item without a showChanges hook falls
            // back to a full bind.
            items[position].let { if (it.showChangesFunction != null) it.showChanges(holder.itemView, payloads) else it.show(holder.itemView) }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
        if (itemCount > 0 && !turnOffAnimation) onBindAnimation?.invoke(position, lastPosition, holder.itemView)?.also { lastPosition = position }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(viewType))
    }

    fun show(items: List<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun removeLastAndAdd(items: List<ListItem>) {
        // Needs at least one existing row: the last row is dropped and the new rows are inserted
        // from its index, so 5 rows plus 3 new ones gives 7.
        val len = this.items.size - 1
        this.items.removeAt(len)
        notifyItemRemoved(len)
        this.items.addAll(items)
        notifyItemRangeInserted(len, items.size)
    }

    fun showUnique(items: List<ListItem>) {
        // List equality uses ListItem.equals, so a list that has any item with null data always
        // counts as changed and is rebound.
        if (this.items != items) this.show(items)
    }

    fun showOnlyChanged(items: List<ListItem>) {
        val diff = this.items.toList()
        val result = DiffUtil.calculateDiff(Diff(diff, items))
        this.items.clear()
        this.items.addAll(items)
        result.dispatchUpdatesTo(this)
    }

    fun setSelectedItem(pos: Int) {
        if (pos != selectedItemPos) {
            selectedItem = items[pos]
            val oldItemPos = selectedItemPos
            selectedItemPos = pos
            // Both the old and the new row are refreshed; on the first selection the old position
            // passed is -1.
            notifyItemChanged(oldItemPos)
            notifyItemChanged(pos)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // A holder whose position is no longer known gets no recycle callback.
        items.getOrNull(holder.adapterPosition)?.onRecycled()
    }

    class Diff(private val oldList: List<ListItem>, private val newList: List<ListItem>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = ItemDiff.areItemsTheSame(oldList[oldItemPosition], newList[newItemPosition])
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) = ItemDiff.getChangePayload(oldList[oldItemPosition], newList[newItemPosition])
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = ItemDiff.areContentsTheSame(oldList[oldItemPosition], newList[newItemPosition])

        object ItemDiff : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                // A null result from isSame, or no hook at all, falls back to equality on data.
                return newItem.isSame?.invoke(oldItem.data, newItem.data) ?: (newItem == oldItem)
            }

            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }

            override fun getChangePayload(oldItem: ListItem, newItem: ListItem): Any? {
                return newItem.changePayload?.invoke(oldItem.data, newItem.data)
            }
        }
    }
}
