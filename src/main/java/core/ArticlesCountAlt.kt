/*
 * A file-private duplicate of the article count: the list size widened to Long.
 */
package core

private object ArticlesCountAlt : (List<ArticleItem>) -> Long {
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size.toLong()
}
