/*
 * Supplies the LoadCredits message each time it is invoked.
 */
package core

object LoadCreditsProvider : () -> CallMsg.LoadCredits {
    override fun invoke(): CallMsg.LoadCredits {
        return CallMsg.LoadCredits
    }
}
