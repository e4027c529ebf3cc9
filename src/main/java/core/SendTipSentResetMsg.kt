/*
 * Yields the UserMsg.SendTipSentReset message each time it is invoked.
 */
package core

internal object SendTipSentResetMsg: () -> UserMsg.SendTipSentReset {
    override fun invoke(): UserMsg.SendTipSentReset {
        return UserMsg.SendTipSentReset
    }

}
