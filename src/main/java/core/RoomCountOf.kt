/*
 * Counts the entries of a room list, widened to Long.
 */
package core

internal object RoomCountOf: (RoomListWrapper) -> Long {
	override fun invoke(p1: RoomListWrapper): Long = p1.list.size.toLong()
}
