/*
 * Binder for placeholder rows that leaves the item view as it is.
 */
package ui.streamingUI

import android.view.View

internal object EmptyItemBinder : (View) -> Unit {
    override fun invoke(item: View) {

    }
}
