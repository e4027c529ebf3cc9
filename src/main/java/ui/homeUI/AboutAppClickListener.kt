package ui.homeUI

import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import ui.profileUI.AboutAppActivity

/**
 * Opens the about screen from the bottom sheet, then closes the sheet.
 */
internal class AboutAppClickListener(private val thisApply: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        thisApply.context.startActivity(Intent(thisApply.context, AboutAppActivity::class.java))
        bottomSheetDialog.dismiss()
    }
}
