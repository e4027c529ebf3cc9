/*
 * Callback for the payment success dialog that does nothing when invoked.
 */
package ui.publisherUI

internal object PaymentSuccessCallback : () -> Unit {
    override fun invoke() {
        return
    }
}
