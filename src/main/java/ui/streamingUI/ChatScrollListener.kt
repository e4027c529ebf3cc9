/*
 * Scroll listener for the chat list that slides the "new messages" card down 150 pixels and fades
 * it out once the user scrolls near the end of the list.
 */
package ui.streamingUI

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R
import common.RecyclerListView

class ChatScrollListener(private val rootView: View): RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val last = (rootView.findViewById<RecyclerListView>(R.id.chatRv).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // Example: with 10 items, minus is 8, so the card hides once position 9, the last item, is
        // visible; with no adapter, minus is -2 and any visible item hides it.
        val minus = (rootView.findViewById<RecyclerListView>(R.id.chatRv).adapter?.itemCount ?: 0) - 2
        // Hide the "new messages" card once the end of the chat is visible
        if (last > minus) {
            rootView.findViewById<CardView>(R.id.new_messages_card).animate().translationY(150f).alpha(0f).start()
        }
    }
}
