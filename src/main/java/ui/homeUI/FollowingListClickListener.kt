package ui.homeUI

import android.content.Intent
import android.view.View
import ui.profileUI.FollowingListActivity

internal class FollowingListClickListener(
    private val thisProfile: View,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Starts the list from the profile view's context, not the clicked view's.
        thisProfile.context.startActivity(Intent(thisProfile.context, FollowingListActivity::class.java))
    }
}
