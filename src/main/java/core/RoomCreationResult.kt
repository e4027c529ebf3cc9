/*
 * Pairs a room id with a user id, both as Longs.
 */
package core

data class RoomCreationResult(
    val roomId: Long,
    val userId: Long
)
