/*
 * Reacts to the logout request's state. A failure shows a snackbar with the failed_to_logout text,
 * and success leaves the signed-in screen for login or registration.
 */
package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.activity
import common.extensions.getNotificationManager
import common.extensions.getPreferences
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.Session
import core.UserType
import core.saveSession
import ui.sessionUI.startLoginRegisterActivity

internal class LogoutBinder(
    private val profileView: View,
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
    override fun invoke(p1: NestedScope, logout: State<ApiError, DataBundle<Unit>>) {
        when(logout){
            is State.Failure ->
                profileView.snack(profileView.string(R.string.failed_to_logout))

            State.Loading -> Unit
            is State.Value -> {
                // On success the steps run in this order: start the login/register screen, cancel
                // every shown notification, replace the stored session with an undefined one, then
                // finish the current activity.
                profileView.startLoginRegisterActivity()
                profileView.activity.getNotificationManager().cancelAll()
                profileView.context.getPreferences().saveSession(Session.Undefined(UserType.UNDEFINED))
                profileView.activity.finish()
            }
            else -> {}
        }
    }
}
