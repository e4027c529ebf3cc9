/*
 * Property reference that returns updateNotification from an AppState; a receiver that is not an
 * AppState fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppUpdateNotificationProperty : PropertyReference1Impl(AppState::class.java, "updateNotification", "getUpdateNotification()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).updateNotification
	}
}
