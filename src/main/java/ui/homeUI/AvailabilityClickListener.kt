package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Shows the availability dialog and closes the bottom sheet behind it.
 */
internal class AvailabilityClickListener(private val thisApply: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        showAvailabilityDialog(thisApply)
        bottomSheetDialog.dismiss()
    }
}
