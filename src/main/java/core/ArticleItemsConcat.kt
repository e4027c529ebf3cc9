/*
 * Appends a newly loaded page of article results after those already held, keeping order.
 */
package core

object ArticleItemsConcat : (List<ArticelSearchItem>, List<ArticelSearchItem>) -> List<ArticelSearchItem> {
    override fun invoke(old: List<ArticelSearchItem>, new: List<ArticelSearchItem>): List<ArticelSearchItem> {
        return old + new
    }
}
