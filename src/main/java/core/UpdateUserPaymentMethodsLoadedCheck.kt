/*
 * Returns true for any payment-methods bundle, including one with an empty list.
 */
package core

import common.DataBundle

internal object UpdateUserPaymentMethodsLoadedCheck : (DataBundle<List<PaymentMethod>>) -> Boolean {
    override fun invoke(it: DataBundle<List<PaymentMethod>>): Boolean {
       return true
    }
}
