/*
 * Closes the given bottom sheet on click; the clicked view itself is ignored.
 */
package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class DismissClickListener(private val bottomSheetDialog: BottomSheetDialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        bottomSheetDialog.dismiss()
    }
}
