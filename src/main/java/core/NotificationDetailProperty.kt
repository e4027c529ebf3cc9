/*
 * Property reference for AppState.notificationDetail, whose get casts the untyped receiver and
 * returns that single field.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object NotificationDetailProperty :
    PropertyReference1Impl(AppState::class.java, "notificationDetail", "getNotificationDetail()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).notificationDetail
}
