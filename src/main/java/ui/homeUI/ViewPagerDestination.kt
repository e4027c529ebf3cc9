/*
 * Describes one pager page by its layout resource and its attach callbacks.
 */
package ui.homeUI

import android.view.View
import androidx.annotation.LayoutRes

data class ViewPagerDestination(
    @LayoutRes val layoutRes: Int,
    val onAttach: (View) -> Unit,
    val onDetach: ((View) -> Unit)? = null,
    val onReattach: ((View) -> Unit)? = null
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy.
     */
    var view: View? = null
}
