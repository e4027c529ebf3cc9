package ui.homeUI

import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Opens the user's articles screen, then dismisses the bottom sheet holding this option.
 */
internal class UserArticlesClickListener(private val thisApply: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        thisApply.context.startActivity(Intent(thisApply.context, UserArticlesActivity::class.java))
        bottomSheetDialog.dismiss()
    }
}
