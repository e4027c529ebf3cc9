/*
 * Appends a newly fetched page of articles after those already held, keeping both orders and any
 * duplicates.
 */
package core

object PublisherArticlesMerger: (List<PublisherDetailArticle>, List<PublisherDetailArticle>) -> List<PublisherDetailArticle> {
    override fun invoke(
        old: List<PublisherDetailArticle>,
        newArticles: List<PublisherDetailArticle>
    ): List<PublisherDetailArticle> = old + newArticles
}
