/*
 * Holds a StatisticsUser with an integer credits amount, compared by value.
 */
package core

data class TopCustomer(
    val credits: Int,
    val user: StatisticsUser
)
