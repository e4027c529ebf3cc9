/*
 * Reloads the paid room, resets the entry fee state and reloads credits; the constructor message
 * must be EntryFeePayed.
 */
package core

class ResetEntryFeeMsgs(private val m: RoomsMsg) : () -> List<Msg> {
    override fun invoke(): List<Msg> {
        return listOf(
            RoomsMsg.GetRoom((m as RoomsMsg.EntryFeePayed).roomId),
            RoomsMsg.ResetEntryFee,
            CallMsg.LoadCredits
        )
    }
}
