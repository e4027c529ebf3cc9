/*
 * Holds a timestamp, gender and optional user id.
 */
package core

data class RoomListFilter(
    val timestamp: Long,
    val gender: Gender,
    val userId: Long? = null
)
