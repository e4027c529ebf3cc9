/*
 * Supplies the ResetGLogin message object as a no-argument function value.
 */
package core

object ResetGLoginMsgFactory : () -> UserMsg.ResetGLogin {

    override fun invoke(): UserMsg.ResetGLogin = UserMsg.ResetGLogin
}
