/*
 * Treats a batch of more articles as a full page only when it holds exactly 30 items.
 */
package core

object PublisherArticlesLoadMoreFullCheck: (List<PublisherDetailArticle>) -> Boolean {
    override fun invoke(articles: List<PublisherDetailArticle>): Boolean = articles.size == 30
}
