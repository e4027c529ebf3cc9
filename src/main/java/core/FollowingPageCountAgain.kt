/*
 * Returns the number of items in a following list as a Long.
 */
package core

object FollowingPageCountAgain : (List<FollowingItem>) -> Long {

    override operator fun invoke(userFollowing: List<FollowingItem>) = userFollowing.size.toLong()
}
