/*
 * Wraps a room fetch result in a RoomsMsg.RoomGot that is tagged with the requested room id.
 */
package core

import common.Either

internal class RoomGotMapper(private val m: RoomsMsg): (Either<out ApiError, RoomItem>) -> Msg {
    /**
     * m must be a RoomsMsg.GetRoom, or the cast throws ClassCastException.
     */
    override fun invoke(p1: Either<out ApiError, RoomItem>): Msg = RoomsMsg.RoomGot((m as RoomsMsg.GetRoom).roomId, p1)
}
