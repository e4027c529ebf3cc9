package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Shows the availability dialog for the whole given view, not the clicked one, and closes the
 * bottom sheet behind it when there is one.
 */
internal class AvailabilityClickListener(private val anchor: View, private val bottomSheetDialog: BottomSheetDialog? = null) : View.OnClickListener {
    override fun onClick(v: View?) {
        anchor.showAvailabilityDialog()
        bottomSheetDialog?.dismiss()
    }
}
