/*
 * Appends a newly loaded page of user results after those already held.
 */
package core

object UserItemsConcat : (List<UserSearchItem>, List<UserSearchItem>) -> List<UserSearchItem> {
    override fun invoke(old: List<UserSearchItem>, new: List<UserSearchItem>): List<UserSearchItem> {
        return old + new
    }
}
