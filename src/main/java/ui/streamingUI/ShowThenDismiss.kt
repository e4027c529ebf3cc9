package ui.streamingUI

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.delay

/**
 * Shows the dialog for 5 seconds, then dismisses it.
 *
 * @param dialog The dialog to be shown.
 */
internal suspend fun showThenDismiss(dialog: AlertDialog) {
    // Show the dialog.
    dialog.show()

    // Wait for 5 seconds.
    delay(5000)

    // Dismiss the dialog.
    dialog.dismiss()
}
