/*
 * Appends a newly loaded page of content results after those already held, keeping order.
 */
package core

object ContentItemsConcat : (List<ContentSearchItem>, List<ContentSearchItem>) -> List<ContentSearchItem> {
    override fun invoke(old: List<ContentSearchItem>, new: List<ContentSearchItem>): List<ContentSearchItem> {
        return old + new
    }
}
