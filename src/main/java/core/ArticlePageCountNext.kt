/*
 * Counts the article results in a page as a Long, giving zero when empty.
 */
package core

object ArticlePageCountNext : (List<ArticelSearchItem>) -> Long {
    override fun invoke(list: List<ArticelSearchItem>): Long {
        return list.size.toLong()
    }
}
