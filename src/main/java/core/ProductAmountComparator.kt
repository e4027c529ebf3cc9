/*
 * Orders AppProductWithSku items by their product amount, ascending; any other argument type makes
 * the cast fail.
 */
package core

import java.util.Comparator

import kotlin.comparisons.compareValues

class ProductAmountComparator<T> : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int =
            compareValues((o1 as AppProductWithSku).product.amount,
                    (o2 as AppProductWithSku).product.amount)
}
