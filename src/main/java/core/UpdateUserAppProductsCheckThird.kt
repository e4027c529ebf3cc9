/*
 * Ignores its bundle argument and answers true on every call.
 */
package core

import common.DataBundle

internal object UpdateUserAppProductsCheckThird : (DataBundle<AppProducts>) -> Boolean {
    override fun invoke(it: DataBundle<AppProducts>): Boolean {
       return true
    }
}
