/*
 * Click listener that smooth-scrolls the chat list to its item count, which is the end of the
 * list, and returns early while the list has no layout manager.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.RecyclerListView

class ChatScrollToBottomClickListener(private val rootView: View) : View.OnClickListener{
    override fun onClick(view: View?) {
        val last = rootView.findViewById<RecyclerListView>(R.id.chatRv).layoutManager
            ?: return
        last.smoothScrollToPosition(
            rootView.findViewById<RecyclerListView>(R.id.chatRv),
            null,
            rootView.findViewById<RecyclerListView>(R.id.chatRv).adapter!!.itemCount
        )
    }

}
