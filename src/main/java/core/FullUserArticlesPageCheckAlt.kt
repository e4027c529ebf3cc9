package core

// A full page of 30 items means more may be available.
private object FullUserArticlesPageCheckAlt : (List<ArticleItem>) -> Boolean {
    /**
     * Same rule as FullUserArticlesPageCheck: only exactly 30 items counts.
     */
    override fun invoke(userArticlesList: List<ArticleItem>) =
        userArticlesList.size == ARTICLES_LIMIT
}
