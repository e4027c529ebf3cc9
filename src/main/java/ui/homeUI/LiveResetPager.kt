/*
 * Jumps the pager, if any, to page 0 without smooth scrolling.
 */
package ui.homeUI

import android.view.View

val LiveResetPager: (View) -> Unit = { showAs: View ->
    pager?.viewPager2?.setCurrentItem(0, false)
}
