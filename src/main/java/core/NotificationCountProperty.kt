/*
 * Reads AppState.notificationsCount through a property reference, passing the field name and
 * getter signature to the base.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object NotificationCountProperty :
    PropertyReference1Impl(AppState::class.java, "notificationsCount", "getNotificationsCount()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).notificationsCount
}
