/*
 * A file-private duplicate of the user article count, with the size widened to Long.
 */
package core

private object UserArticlesCountAlt : (List<ArticleItem>) -> Long {
    override fun invoke(userArticlesList: List<ArticleItem>) =
        userArticlesList.size.toLong()
}
