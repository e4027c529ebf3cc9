/*
 * Supplies the ResetLogOutUser message object as a no-argument function value.
 */
package core

object ResetLogOutUserMsgFactory : () -> UserMsg.ResetLogOutUser {
    override fun invoke(): UserMsg.ResetLogOutUser = UserMsg.ResetLogOutUser
}
