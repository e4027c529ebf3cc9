package ui.homeUI

import android.view.View
import core.UserMsg
import core.send

internal class RetryClickListener(
    private val profileView: View,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // when clicking the retry button from error view
        // send a message to load current user profile and load current user followers
        with(profileView) {
            // Retry reloads the followers as well as the profile, so both views recover together.
            send(UserMsg.LoadCurrentUserProfile)
            send(UserMsg.LoadUserFollowers)
        }
    }
}
