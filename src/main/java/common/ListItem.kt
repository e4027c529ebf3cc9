/*
 * Describes one RecyclerView row: its layout id, binder, and optional hooks for partial updates,
 * diffing and recycling. show and showChanges remember the bound view so that onRecycled can pass
 * it on.
 */
package common

import android.view.View

data class ListItem(
    val layoutId: Int,
    val showChangesFunction: ((View, Any?, List<Any?>) -> Unit)?,
    val bindFunction: (v: View) -> Unit,
    val data: Any?,
    val isSame: ((o: Any?, n: Any?) -> Boolean?)?,
    val changePayload: ((o: Any?, n: Any?) -> Any?)?,
    val onDetach: ((v: View) -> Unit)? = null,
    val onRecycle: ((v: View) -> Unit)? = null,
    val onVisible: ((v: View) -> Unit)? = null
) {
    var view: View? = null

    fun onRecycled() {
        view?.let {
            onRecycle?.invoke(it)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality rests only on data, so an item with null data is never equal to anything, not
        // even itself.
        return other is ListItem && data != null && data == other.data
    }

    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }

    fun show(v: View) {
        view = v
        bindFunction(v)
    }

    fun showChanges(v: View, payloads: List<Any?>) {
        view = v
        showChangesFunction?.invoke(v, data, payloads)
    }
}
