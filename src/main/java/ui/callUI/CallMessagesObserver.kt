/*
 * Whenever items are inserted into the adapter it observes, this observer smoothly scrolls the
 * call messages list toward adapter.itemCount, so newly added messages come into view.
 */
package ui.callUI

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import common.BaseRecyclerListView

class CallMessagesObserver(
    private val callView: View,
    private val adapter: RecyclerView.Adapter<*>
) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        callView.findViewById<BaseRecyclerListView>(R.id.call_messages_rv)
            .layoutManager
            ?.smoothScrollToPosition(
                callView.findViewById(R.id.call_messages_rv),
                null,
                adapter.itemCount
            )
    }
}
