package core

// A full page of 30 items means more may be available.
private object FullArticlesPageCheckThird : (List<ArticleItem>) -> Boolean {
    /**
     * Another copy of the 30-item check; true only at exactly 30.
     */
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size == ARTICLES_LIMIT
}
