/*
 * Predicate that returns true for any DataBundle<Unit>, never filtering anything.
 */
package core

import common.DataBundle

internal object AcceptAnyBundle : (DataBundle<Unit>) -> Boolean {
    override fun invoke(bundle: DataBundle<Unit>): Boolean = true
}
