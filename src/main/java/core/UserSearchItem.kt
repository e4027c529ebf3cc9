/*
 * Holds one user search result as a value object whose equality and hashing use only the id, name,
 * image and the two counts.
 */
package core

data class UserSearchItem(val id: UserId,
                      val userName: String,
                      val imageUrl: String?,
                      val followersCount: Int,
                      val articlesCount: Int,
                      val userType: UserType,
                      val isFollowed: Boolean) {

    // userType and isFollowed are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserSearchItem) return false
        return id == other.id &&
            userName == other.userName &&
            imageUrl == other.imageUrl &&
            followersCount == other.followersCount &&
            articlesCount == other.articlesCount
    }

    /**
     * Hashes the same five fields that equals compares, so two items that differ only in userType
     * or isFollowed get the same hash, as equal objects must.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + followersCount
        result = 31 * result + articlesCount
        return result
    }
}
