package core

// A full page of 30 items means more may be available.
private object FullArticlesPageCheckAlt : (List<ArticleItem>) -> Boolean {
    /**
     * Mirrors FullArticlesPageCheck.
     */
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size == ARTICLES_LIMIT
}
