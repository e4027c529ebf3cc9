/*
 * Finishes the screen hosting the view when the button is clicked.
 */
package ui.streamingUI

import android.view.View
import common.extensions.finish

class DialogCancelClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.finish()
    }
}
