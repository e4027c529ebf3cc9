/*
 * Closes the given dialog whenever the view it is attached to is clicked.
 */
package ui.homeUI

import android.view.View
import ui.dialog.BaseKonektrDialog

class DismissDialogClickListener(
    private val dialog: BaseKonektrDialog
): View.OnClickListener {
    override fun onClick(p0: View) {
        dialog.dismiss()
    }
}
