/*
 * Given the current session, sends UserMsg.UpdateSession with the session token and the loaded
 * user's type and data, for basic, premium and publisher sessions alike. An undefined session
 * sends nothing. UserProfileBinder creates it with the profile state it has just bound.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.State
import core.ApiError
import core.Session
import core.User
import core.UserMsg
import core.send

internal class SessionUpdater(
    private val profileView: View,
    private val userProfile: State<ApiError, DataBundle<User>>,
) : (Session) -> Unit {
    override fun invoke(session: Session) {
        when (session) {
            is Session.Basic -> {
                // userProfile must be a State.Value: UserProfileBinder creates this updater only
                // in its value branch, and any other state would make the cast throw. After the
                // cast, Kotlin smart-casts userProfile, so the next argument needs no cast.
                profileView.send(UserMsg.UpdateSession(
                    session.token,
                    (userProfile as State.Value).value.data.userType,
                    userProfile.value.data
                ))
            }
            is Session.Premium -> {
                profileView.send(UserMsg.UpdateSession(
                    session.token,
                    (userProfile as State.Value).value.data.userType,
                    userProfile.value.data
                ))
            }
            is Session.Publisher -> {
                profileView.send(UserMsg.UpdateSession(
                    session.token,
                    (userProfile as State.Value).value.data.userType,
                    userProfile.value.data
                ))
            }
            is Session.Undefined -> {
                Unit
            }
            else -> {}
        }
    }
}
