/*
 * Sends the log out message through the settings view, then dismisses the bottom sheet that
 * offered the option.
 */
package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import core.UserMsg
import core.send

internal class LogOutClickListener(
    private val settingsView: View,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        settingsView.send(UserMsg.LogOutUser)
        bottomSheetDialog.dismiss()
    }
}
