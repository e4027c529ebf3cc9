/*
 * Concatenates two lists, old items first, then the new ones, keeping duplicates.
 */
package core

object FollowingMerger : (List<FollowingItem>, List<FollowingItem>) -> List<FollowingItem> {

    override operator fun invoke(old: List<FollowingItem>, list: List<FollowingItem>) = old + list
}
