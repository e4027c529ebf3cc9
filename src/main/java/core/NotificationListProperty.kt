/*
 * Wraps AppState.notificationsList in a property reference that can be read from any AppState
 * instance.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object NotificationListProperty :
    PropertyReference1Impl(AppState::class.java, "notificationsList", "getNotificationsList()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).notificationsList
}
