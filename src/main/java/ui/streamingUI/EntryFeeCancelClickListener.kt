/*
 * Cancel button of the entry-fee dialog: it dismisses the dialog first and then calls finish on
 * the anchor view, so declining the fee leaves the screen.
 */
package ui.streamingUI

import android.view.View
import common.extensions.finish
import ui.dialog.BaseKonektrDialog

class EntryFeeCancelClickListener(private val dialog: BaseKonektrDialog, private val anchor: View) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        anchor.finish()
    }

}
