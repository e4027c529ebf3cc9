/*
 * Answers true for every payment-URL bundle without reading it.
 */
package core

import common.DataBundle

internal object UpdateUserPaymentUrlCheck : (DataBundle<PaymentUrl>) -> Boolean {
    override fun invoke(it: DataBundle<PaymentUrl>): Boolean {
       return true
    }
}
