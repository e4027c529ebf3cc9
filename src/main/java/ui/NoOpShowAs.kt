/*
 * Accepts a target view and does nothing with it.
 */
package ui

import android.view.View

internal object NoOpShowAs : (View) -> Unit {

    override fun invoke(targetView: View) {
        // do nothing
    }
}
