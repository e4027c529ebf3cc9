/*
 * Watches the current user's state. Once a value arrives, it stores the user type in a shared
 * reference and labels the notification tabs. Publishers get a third tab for claps, and everyone
 * else gets one for posts. Loading and failure states change nothing, so the previous type and
 * labels stay in place.
 */
package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.User
import core.UserType
import kotlin.jvm.internal.Ref
import ui.TabLayoutView

internal class NotificationUserObserver(
        private val userType: Ref.ObjectRef<UserType>,
        private val notificationView: View
) : (NestedScope, State<ApiError, DataBundle<User>>) -> Unit {
    override fun invoke(s: NestedScope, state: State<ApiError, DataBundle<User>>) {
        if (state is State.Value) {
            userType.element = state.value.data.userType
            if (state.value.data.userType == UserType.PUBLISHER) {
                notificationView.findViewById<TabLayoutView>(R.id.notification_tab)
                        .setItems(listOf("All", "Missed Calls", "New Claps"))
            } else {
                notificationView.findViewById<TabLayoutView>(R.id.notification_tab)
                        .setItems(listOf("All", "Missed Calls", "New Posts"))
            }
        }
    }
}
