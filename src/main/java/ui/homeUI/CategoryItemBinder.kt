/*
 * Binds a category chip by picking its frame background from the selection flag in the item's Pair
 * data; payloads are ignored.
 */
package ui.homeUI

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.konektr.android.R

internal object CategoryItemBinder : Function3<View, Any?, List<Any?>, Unit> {
    override fun invoke(item: View, data: Any?, payloads: List<Any?>) {
        // Data that is not a Pair, or a Pair with a null second value, counts as unselected;
        // Pair(category, true) selects the purple gradient.
        val selected = (data as? Pair<*, *>)?.second as Boolean? ?: false
        item.findViewById<ConstraintLayout>(R.id.category_frame).background = AppCompatResources.getDrawable(
            item.context,
            if (selected) {
                R.drawable.bg_gradient_purple_rounded
            } else {
                R.drawable.bg_slateblue_rounded
            }
        )
    }
}
