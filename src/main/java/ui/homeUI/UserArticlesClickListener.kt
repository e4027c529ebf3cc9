/*
 * Starts UserArticlesActivity from the settings view's context, then dismisses the bottom sheet
 * that offered the option.
 */
package ui.homeUI

import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class UserArticlesClickListener(private val settingsView: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        settingsView.context.startActivity(Intent(settingsView.context, UserArticlesActivity::class.java))
        bottomSheetDialog.dismiss()
    }
}
