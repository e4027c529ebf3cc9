/*
 * Returns true for every app-products bundle, whatever its contents.
 */
package core

import common.DataBundle

internal object UpdateUserAppProductsCheckFirst : (DataBundle<AppProducts>) -> Boolean {
    override fun invoke(it: DataBundle<AppProducts>): Boolean {
       return true
    }
}
