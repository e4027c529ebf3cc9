/*
 * Pairs a list of rooms with a RoomListFilter.
 */
package core

data class RoomListWrapper(
    val filter: RoomListFilter,
    val list: List<RoomItem>
)
