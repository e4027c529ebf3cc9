/*
 * Tells whether a room list holds exactly 30 entries.
 */
package core

internal object FullPageCheck: (RoomListWrapper) -> Boolean {
	/**
	 * True only at size 30; 29 or 31 entries both give false.
	 */
	override fun invoke(p1: RoomListWrapper): Boolean = p1.list.size == 30
}
