/*
 * Forwards each click to tryPublisherCall on the anchor with the user type and notification
 * captured at construction.
 */
package ui.homeUI

import android.view.View
import core.Notification
import core.UserType

class BaseNotificationPublisherCallClickListener(private val anchor: View, private val userType: UserType, private val notificationData: Notification)
    : View.OnClickListener{
    override fun onClick(v: View?) {
        anchor.tryPublisherCall(userType, notificationData)
    }
}
