package ui.streamingUI

import ui.dialog.LoadingKonektrDialog

/**
 * Only shows the given loading dialog, with no other setup.
 */
fun showProcessingDialog(processingDialog: LoadingKonektrDialog) {
  processingDialog.show()
}
