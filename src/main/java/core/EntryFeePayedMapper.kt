/*
 * Turns an entry fee payment result into an EntryFeePayed message for the room named in
 * PayEntryFee.
 */
package core

import common.Either

class EntryFeePayedMapper(private val m: RoomsMsg) : (Either<ApiError, Long>) -> Msg {
    override fun invoke(it: Either<ApiError, Long>): Msg {
        return RoomsMsg.EntryFeePayed((m as RoomsMsg.PayEntryFee).roomId, it)
    }
}
