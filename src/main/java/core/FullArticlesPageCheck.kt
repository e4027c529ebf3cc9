package core

// A full page of 30 items means more may be available.
internal object FullArticlesPageCheck : (List<ArticleItem>) -> Boolean {
    /**
     * Exact equality: a short page, such as 12 items, returns false.
     */
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size == ARTICLES_LIMIT
}
