/*
 * Property reference that reads usersRoom from an AppState; any other receiver type fails the
 * cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppUsersRoomProperty : PropertyReference1Impl(AppState::class.java, "usersRoom", "getUsersRoom()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).usersRoom
	}
}
