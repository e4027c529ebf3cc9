/*
 * Supplies the ResetLogin message object as a no-argument function value.
 */
package core

object ResetLoginMsgFactory : () -> UserMsg.ResetLogin {

    override fun invoke(): UserMsg.ResetLogin = UserMsg.ResetLogin
}
