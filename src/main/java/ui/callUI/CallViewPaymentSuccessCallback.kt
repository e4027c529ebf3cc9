/*
 * Callback given to showPaymentSuccessDialog by CallViewPurchaseResult; invoking it does nothing.
 */
package ui.callUI

object CallViewPaymentSuccessCallback : Function0<Unit> {
    override fun invoke() {
    }
}
