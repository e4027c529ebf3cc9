/*
 * Property reference that returns roomEntryFee from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppRoomEntryFeeProperty : PropertyReference1Impl(AppState::class.java,
	"roomEntryFee", "getRoomEntryFee()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).roomEntryFee
	}
}
