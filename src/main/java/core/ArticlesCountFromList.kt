/*
 * Another file-private size-to-Long count that nothing outside this file can reach.
 */
package core

private object ArticlesCountFromList : (List<ArticleItem>) -> Long {
    override fun invoke(articlesList: List<ArticleItem>) =
        articlesList.size.toLong()
}
