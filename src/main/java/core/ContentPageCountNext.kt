/*
 * Counts the content results in a page as a Long, giving zero when empty.
 */
package core

object ContentPageCountNext : (List<ContentSearchItem>) -> Long {
    override fun invoke(list: List<ContentSearchItem>): Long {
        return list.size.toLong()
    }
}
