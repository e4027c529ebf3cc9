/*
 * Supplies the RoomsMsg.CoverReset singleton whenever the object is invoked.
 */
package core

internal object CoverResetMsg: () -> RoomsMsg.CoverReset {
    override fun invoke(): RoomsMsg.CoverReset = RoomsMsg.CoverReset
}
