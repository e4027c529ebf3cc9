/*
 * Wraps an AlertDialog.Builder supplied by a subclass: create() applies the cancelable flag,
 * builds the dialog, stores it in dialog and by default clears the window background.
 */
package ui.dialog

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.view.View

abstract class BaseDialogHelper {
    abstract val dialogView: View
    abstract val builder: AlertDialog.Builder

    var dialog: AlertDialog? = null
    var isBackGroundTransparent = true
    var cancelable = true

    fun create(): AlertDialog {
        dialog = builder
                .setCancelable(cancelable)
                .create()

        if (isBackGroundTransparent) {
            dialog ?.window ?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }

        // The !! cannot fail here because dialog was assigned just above.
        return dialog!!
    }

    /**
     * Adds the listener to the builder, so it only affects dialogs built by a later create().
     */
    fun onCancelListener(func: () -> Unit): AlertDialog.Builder {
        return builder
            .setOnCancelListener {
                func()
            }
    }

}
