package core

// A full page of 30 items means more may be available.
internal object FullUserArticlesPageCheck : (List<ArticleItem>) -> Boolean {
    /**
     * Exact match only: 29 items gives false, and so does 31.
     */
    override fun invoke(userArticlesList: List<ArticleItem>) =
        userArticlesList.size == ARTICLES_LIMIT
}
