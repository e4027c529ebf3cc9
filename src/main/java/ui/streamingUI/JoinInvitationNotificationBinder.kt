/*
 * Closes the current screen when a join-stream invitation notification arrives; every other
 * notification type is ignored.
 */
package ui.streamingUI

import android.view.View
import common.extensions.finish
import core.Notification
import core.NotificationType

internal class JoinInvitationNotificationBinder(
    private val onView: View
) : (Notification) -> Unit {
    override fun invoke(streamNotification: Notification) {
        when (streamNotification.type) {
            NotificationType.JOIN_STREAM_INVITATION -> onView.finish()
            else -> Unit
        }
    }
}
