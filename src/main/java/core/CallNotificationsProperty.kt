/*
 * Property reference to AppState.callNotifications, a java.util.List per its signature, so get is
 * declared non-null.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CallNotificationsProperty :
    PropertyReference1Impl(AppState::class.java, "callNotifications", "getCallNotifications()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any =
        (receiver as AppState).callNotifications
}
