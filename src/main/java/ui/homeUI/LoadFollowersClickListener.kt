/*
 * On click, sends UserMsg.LoadUserFollowers through the profile view to ask for the user's
 * followers to be loaded.
 */
package ui.homeUI

import android.view.View
import core.UserMsg
import core.send

internal class LoadFollowersClickListener(
    private val profileView: View,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        profileView.send(UserMsg.LoadUserFollowers)
    }
}
