/*
 * Holds a StatisticsUser with their claps count, compared by value.
 */
package core

data class TopInteraction(
    val clapsCount: Int,
    val user: StatisticsUser
)
