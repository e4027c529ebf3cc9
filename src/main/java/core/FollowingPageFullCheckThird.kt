/*
 * Reports whether a list holds exactly FOLLOWING_LIMIT items, so any other size gives false.
 */
package core

object FollowingPageFullCheckThird : (List<FollowingItem>) -> Boolean {

    override operator fun invoke(userFollowing: List<FollowingItem>): Boolean = userFollowing.size == FOLLOWING_LIMIT
}
