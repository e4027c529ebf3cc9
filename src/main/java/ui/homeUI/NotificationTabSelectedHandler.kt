/*
 * Handles a notification tab selection by storing the position in a shared IntRef and sending a
 * LoadNotifications request filtered for that tab. Position 0 loads every notification and expands
 * the app bar. Position 1 loads missed calls. Position 2 loads claps for publishers and new posts
 * for everyone else, matching the tab labels NotificationUserObserver sets. Any other position is
 * stored and nothing else happens.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R
import core.NotificationType
import core.UserMsg
import core.UserType
import core.send
import kotlin.jvm.internal.Ref

private class NotificationTabSelectedHandler(
        private val currentItemPosition: Ref.IntRef,
        private val notificationView: View,
        private val userType: Ref.ObjectRef<UserType>
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        Log.d("Item position", position.toString())
        currentItemPosition.element = position
        when (position) {
            0 -> {
                notificationView.send(UserMsg.LoadNotifications())
                notificationView.findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
            }
            1 -> {
                notificationView.send(UserMsg.LoadNotifications(NotificationType.MISSED_CALL))
            }
            2 -> {
                // The user type is read when the tab is selected, so it reflects the latest value
                // stored in the shared reference.
                if (userType.element == UserType.PUBLISHER) {
                    notificationView.send(UserMsg.LoadNotifications(NotificationType.NEW_CLAP))
                } else {
                    notificationView.send(UserMsg.LoadNotifications(NotificationType.NEW_POST))
                }
            }
        }
    }
}
