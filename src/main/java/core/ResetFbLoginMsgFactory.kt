/*
 * Supplies the ResetFBLogin message object as a no-argument function value.
 */
package core

object ResetFbLoginMsgFactory : () -> UserMsg.ResetFBLogin {

    override fun invoke(): UserMsg.ResetFBLogin = UserMsg.ResetFBLogin
}
