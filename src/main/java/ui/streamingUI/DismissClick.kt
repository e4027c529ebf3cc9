package ui.streamingUI

import android.view.View
import ui.dialog.BaseKonektrDialog

/**
 * A click listener for a dismiss button.
 *
 * @param dialog The dialog to dismiss.
 */
class DismissClick(
    private val dialog: BaseKonektrDialog,
) : View.OnClickListener {

    /**
     * This method is called when the user clicks on the dismiss button.
     * It dismisses the dialog.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {
        // Any click only closes the dialog; the clicked view is ignored and nothing is sent.
        dialog.dismiss()
    }
}
