/*
 * A file-private copy of the same join: p1's items first, then p2's, duplicates kept.
 */
package core

private object AppendArticlesAlt : (List<ArticleItem>, List<ArticleItem>) -> List<ArticleItem> {
    override fun invoke(p1: List<ArticleItem>, p2: List<ArticleItem>) = p1 + p2
}
