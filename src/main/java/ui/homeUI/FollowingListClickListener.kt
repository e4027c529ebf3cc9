/*
 * Starts FollowingListActivity, with no extras, from the profile view's context whenever the bound
 * view is clicked.
 */
package ui.homeUI

import android.content.Intent
import android.view.View
import ui.profileUI.FollowingListActivity

internal class FollowingListClickListener(
    private val profileView: View,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        profileView.context.startActivity(Intent(profileView.context, FollowingListActivity::class.java))
    }
}
