package common

import android.content.Context
import android.util.AttributeSet
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * Items are laid out in a row that wraps onto the next line when full.
 */
class FlexboxListView(context: Context, attrs: AttributeSet) : BaseRecyclerListView(context, attrs) {

    init {
        layoutManager = FlexboxLayoutManager(context)
    }
}
