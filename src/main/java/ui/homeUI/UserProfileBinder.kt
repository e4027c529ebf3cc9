/*
 * Drives the profile screen from the user profile state. For loading, failure and value it shows
 * only the loading overlay, the error layout, or the app bar with scroll content, in that order.
 * On a value it sets the collapsing toolbar title, requests publisher info for publisher accounts,
 * fills in the user type content and hands the session to SessionUpdater.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.beVisibleIf
import common.takeOne
import core.ApiError
import core.User
import core.UserId
import core.UserMsg
import core.UserType
import core.state
import core.send

internal class UserProfileBinder(
    private val profileView: View,
) : (NestedScope, State<ApiError, DataBundle<User>>) -> Unit {
    override fun invoke(p1: NestedScope, userProfile: State<ApiError, DataBundle<User>>) {
        // Loading view
        profileView.findViewById<FrameLayout>(R.id.user_profile_loading)
            .beVisibleIf(userProfile == State.Loading)

        // Error view
        val hasError = userProfile is State.Failure
        profileView.findViewById<View>(R.id.user_profile_error_layout).beVisibleIf(hasError)
        // The retry listener is attached again on every call, whatever the state, and replaces the
        // previous one; it only matters while the error layout is visible.
        profileView.findViewById<TextView>(R.id.user_profile_error_action)
            .setOnClickListener(RetryClickListener(profileView))

        // Success
        val hasData = userProfile is State.Value
        profileView.findViewById<AppBarLayout>(R.id.user_profile_app_bar_layout).beVisibleIf(hasData)
        profileView.findViewById<NestedScrollView>(R.id.user_profile_scroll).beVisibleIf(hasData)

        when(userProfile){
            is State.Failure -> Unit
            State.Loading -> Unit
            is State.Value -> {
                profileView.setCollapsingToUserProfileToolbar(userProfile.value.data.username)
                Log.d("PROFILE", userProfile.toString())

                // Only publisher accounts trigger LoadPublisherInfo. The id is kept in publisherId
                // and wrapped in UserId for the request.
                if(userProfile.value.data.userType == UserType.PUBLISHER) {
                    publisherId = userProfile.value.data.id
                    Log.d("user", "publisher")
                    profileView.send(UserMsg.LoadPublisherInfo(UserId(publisherId)))
                }
                // Set user type
                profileView.setUserTypeContent(userProfile.value.data.userType, userProfile.value.data)
                // SessionUpdater receives this same value state, which is why its casts to
                // State.Value succeed.
                profileView.state.session.takeOne(SessionUpdater(profileView, userProfile))
            }
            else -> {}
        }
    }


}
