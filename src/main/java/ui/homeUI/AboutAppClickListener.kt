/*
 * Opens the about-app screen from the settings view's context, then dismisses the bottom sheet
 * that offered the option.
 */
package ui.homeUI

import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import ui.profileUI.AboutAppActivity

internal class AboutAppClickListener(private val settingsView: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        settingsView.context.startActivity(Intent(settingsView.context, AboutAppActivity::class.java))
        bottomSheetDialog.dismiss()
    }
}
