/*
 * Runs the injected accept action on each tap and ignores its nullable result.
 */
package ui.homeUI

import android.view.View

class StreamStartAcceptAltClickListener(
    private val acceptAction: () -> Unit?
) : View.OnClickListener {
    override fun onClick(view: View) {
        acceptAction()
    }
}
