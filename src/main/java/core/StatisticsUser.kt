/*
 * A user in statistics, with a role; the image URL defaults to null.
 */
package core

data class StatisticsUser(
    val id: UserId,
    val userName: String,
    val imageUrl: String? = null,
    val role: UserType
)
