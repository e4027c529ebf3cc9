/*
 * Supplies the ResetRecoverPassword message object as a no-argument function value.
 */
package core

object ResetRecoverPasswordMsgFactory : () -> UserMsg.ResetRecoverPassword {

    override fun invoke(): UserMsg.ResetRecoverPassword =
            UserMsg.ResetRecoverPassword
}
