/*
 * Returns the UserMsg.ResetRegister object on every call and takes no input.
 */
package core

internal object ResetRegisterMsg : () -> UserMsg.ResetRegister {
    override fun invoke(): UserMsg.ResetRegister = UserMsg.ResetRegister
}
