/*
 * Counts the articles in a list as a Long; an empty list gives 0.
 */
package core

internal object ArticlesCount : (List<ArticleItem>) -> Long {
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size.toLong()
}
