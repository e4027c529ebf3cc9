package ui.streamingUI

import ui.dialog.LoadingKonektrDialog

/**
 * Has the same body as showProcessingDialog: it only shows the dialog.
 */
fun showProcessingDialogAgain(processingDialog: LoadingKonektrDialog) {
  processingDialog.show()
}
