/*
 * Joins two room lists, keeping p1's other fields.
 */
package core

internal object RoomListMerge: (RoomListWrapper, RoomListWrapper) -> RoomListWrapper {
	/**
	 * Order is kept and duplicates stay: 30 entries plus 12 give 42.
	 */
	override fun invoke(p1: RoomListWrapper, p2: RoomListWrapper): RoomListWrapper = p1.copy(list = p1.list + p2.list)
}
