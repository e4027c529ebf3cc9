/*
 * Joins two article lists into a new list, keeping their order and any duplicates.
 */
package core

internal object AppendArticles : (List<ArticleItem>, List<ArticleItem>) -> List<ArticleItem> {
    override fun invoke(p1: List<ArticleItem>, p2: List<ArticleItem>) = p1 + p2
}
