package common

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A chat list: item 0, the newest message, is drawn at the bottom.
 */
class MessengerRecyclerListView(context: Context, attrs: AttributeSet) : BaseRecyclerListView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
    }
}
