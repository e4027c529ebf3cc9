/*
 * Handles the upgrade option in settings. A basic user whose currentCredits, as last stored by
 * CreditsBinder, equals zero goes on through startWannaBeCreatorActivity. A basic user with
 * credits, or any other type, gets a refusal toast instead.
 */
package ui.homeUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.extensions.getActivity
import core.User
import core.UserId
import core.UserType
import ui.profileUI.startWannaBeCreatorActivity

internal class UpgradeClickListener(
    private val type: UserType,
    private val settingsView: View,
    private val userData: User,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (type == UserType.BASIC) {
            // Upgrading is only allowed once all credits are used up
            if (currentCredits == 0) {
                settingsView.getActivity().startWannaBeCreatorActivity(UserId(userData.id))
            } else {
                settingsView.showCustomToast(
                    "You cannot upgrade account with credits",
                    R.drawable.ic_credits_icon_oval
                )
            }
        } else {
            settingsView.showCustomToast(
                "You cannot upgrade account with premium subscription",
                R.drawable.ic_credits_icon_oval
            )
        }
        // This runs on every branch, so the bottom sheet closes whether the upgrade started or was
        // refused.
        bottomSheetDialog.dismiss()
    }
}
