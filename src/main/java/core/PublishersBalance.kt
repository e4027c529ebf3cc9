/*
 * Pairs a current and a pending Balance in one value.
 */
package core

data class PublishersBalance(
        val current: Balance,
        val pending: Balance
)
