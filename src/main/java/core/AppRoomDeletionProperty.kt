/*
 * Property reference that reads deleteRoom from an AppState; any other receiver makes the cast
 * throw ClassCastException.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppRoomDeletionProperty : PropertyReference1Impl(AppState::class.java, "deleteRoom", "getDeleteRoom()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).deleteRoom
	}
}
