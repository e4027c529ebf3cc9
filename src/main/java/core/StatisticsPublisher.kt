/*
 * A publisher in statistics, with an id, a user name and an optional image URL.
 */
package core

data class StatisticsPublisher(
    val id: UserId,
    val userName: String,
    val imageUrl: String?,
)
