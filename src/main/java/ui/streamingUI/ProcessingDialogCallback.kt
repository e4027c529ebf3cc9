/*
 * Dialog attach callback that leaves both the dialog and its inflated view untouched.
 */
package ui.streamingUI

import android.view.View
import ui.dialog.BaseKonektrDialog

object ProcessingDialogCallback : (BaseKonektrDialog, View) -> Unit {
    override fun invoke(dialog: BaseKonektrDialog, v: View) {
        EmptyProcessingCallback
    }
}
