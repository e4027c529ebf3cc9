package ui.homeUI

import android.view.View

internal class AvailabilityClickListener(
    private val thisProfile: View,
) : View.OnClickListener {
    /**
     * Opens the dialog for the whole profile view, not the clicked view.
     */
    override fun onClick(view: View?) {
       showAvailabilityDialog(thisProfile)
    }
}
