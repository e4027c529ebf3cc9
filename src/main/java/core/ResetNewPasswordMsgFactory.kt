/*
 * Supplies the ResetNewPassword message object as a no-argument function value.
 */
package core

object ResetNewPasswordMsgFactory : () -> UserMsg.ResetNewPassword {

    override fun invoke(): UserMsg.ResetNewPassword = UserMsg.ResetNewPassword
}
