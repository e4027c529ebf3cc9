/*
 * True only when both arguments are Timestamp values with equal ms.
 */
package ui

import common.Timestamp

object SameTimestampMatcher: Function2<Any?, Any?, Boolean> {
    override fun invoke(first: Any?, second: Any?): Boolean =
        first is Timestamp && second is Timestamp && first.ms == second.ms
}
