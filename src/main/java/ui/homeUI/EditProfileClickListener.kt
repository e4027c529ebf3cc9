/*
 * Opens the edit profile screen for the given user from the activity that hosts the settings view,
 * then dismisses the bottom sheet.
 */
package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import common.extensions.getActivity
import core.User
import core.UserId
import ui.profileUI.startEditProfileActivity

internal class EditProfileClickListener(
    private val settingsView: View,
    private val userData: User,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        settingsView.getActivity().startEditProfileActivity(UserId(userData.id))
        bottomSheetDialog.dismiss()
    }
}
