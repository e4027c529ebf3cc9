/*
 * Property reference that reads roomList from an AppState; any other receiver type fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppRoomListProperty : PropertyReference1Impl(AppState::class.java, "roomList",
	"getRoomList()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).roomList
	}
}
