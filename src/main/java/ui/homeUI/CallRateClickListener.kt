/*
 * Shows the call rate dialog for the settings view, then dismisses the bottom sheet that offered
 * the option.
 */
package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CallRateClickListener(private val settingsView: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        settingsView.showCallRateDialog()
        bottomSheetDialog.dismiss()
    }
}
