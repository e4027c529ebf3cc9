/*
 * Pairs a layout resource with a callback run on its inflated view.
 */
package ui.homeUI

import android.view.View
import androidx.annotation.LayoutRes

data class HomeDestination(
    @LayoutRes val layoutRes: Int,
    val view: (View) -> Unit
)
