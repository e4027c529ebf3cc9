package core

// A full page of 30 items means more may be available.
private object FullArticlesPageCheckAlt : (List<ArticleItem>) -> Boolean {
    /**
     * Mirrors FullArticlesPageCheck; keep the 30 in step with the loader.
     */
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size == 30
}
