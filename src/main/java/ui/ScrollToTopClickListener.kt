/*
 * On click, scrolls the conversation detail list inside the given view back to position zero.
 */
package ui

import android.view.View
import com.konektr.android.R
import common.MessengerRecyclerListView

class ScrollToTopClickListener(private val view: View): View.OnClickListener {
    override fun onClick(v: View) {
        view.findViewById<MessengerRecyclerListView>(R.id.conversation_detail_recycler).scrollToPosition(0)
    }
}
