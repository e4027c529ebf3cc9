/*
 * Forwards each signaling users-states update unchanged to the profile view as
 * UserMsg.UpdateFollowingState, leaving the state change to whatever handles that message.
 */
package ui.homeUI

import android.view.View
import common.NestedScope
import core.UserMsg
import core.send
import signaling.SignalingMessageIn

internal class UsersStatesBinder(
    private val profileView: View
) : (NestedScope, SignalingMessageIn.UsersStatesUpdate) -> Unit {
    override fun invoke(p1: NestedScope, it: SignalingMessageIn.UsersStatesUpdate) {
        profileView.send(UserMsg.UpdateFollowingState(it))
    }
}
