/*
 * Holds one publisher search hit with its id, name, image, follower and article counts, role, and
 * follow and referrer flags.
 */
package core

data class PublisherSearchItem(
    val id: Long,
    val userName: String,
    val image: ImageHolder,
    val followersCount: Int,
    val articlesCount: Int,
    val role: UserType,
    val isFollowed: Boolean,
    val isMyReferrer: Boolean
)
