package core

object ArticlePageIsFullNext : (List<ArticelSearchItem>) -> Boolean {
    // A full page means more results may follow.
    override fun invoke(list: List<ArticelSearchItem>): Boolean {
        // 20 must match the limit LoadMoreArticleItems sends, or full pages read as short.
        return list.size == 20
    }
}
