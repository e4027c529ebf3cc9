/*
 * Property reference that returns roomReported from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppRoomReportedProperty : PropertyReference1Impl(AppState::class.java,
	"roomReported", "getRoomReported()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).roomReported
	}
}
