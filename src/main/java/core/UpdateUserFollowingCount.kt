/*
 * Counts following items as a Long; an empty list gives 0L.
 */
package core

internal object UpdateUserFollowingCount : ((List<FollowingItem>) -> Long) {
    override fun invoke(userFollowing: List<FollowingItem>): Long {
        return userFollowing.size.toLong()
    }
}
