/*
 * Counts the user's articles as a Long; an empty list gives 0.
 */
package core

internal object UserArticlesCount : (List<ArticleItem>) -> Long {
    override fun invoke(userArticlesList: List<ArticleItem>) =
        userArticlesList.size.toLong()
}
