/*
 * Property reference that returns roomDraft from an AppState; a receiver of any other type fails
 * the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppRoomDraftProperty : PropertyReference1Impl(
		AppState::class.java,
		"roomDraft",
		"getRoomDraft()Lcore/RoomDraft;",
		0
) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).roomDraft
	}
}
