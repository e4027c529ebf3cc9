package core

/**
 * The fallback adds 100000 ms, which is 100 seconds past now.
 */
object PublisherArticlesNextTimestamp: (List<PublisherDetailArticle>) -> Long {
    // Without a last article, falls back to a moment slightly in the future
    override fun invoke(articles: List<PublisherDetailArticle>): Long =
        articles.lastOrNull()?.timestamp?.ms ?: (System.currentTimeMillis() + 100000)
}
