/*
 * After claps are given, asks to refresh the article list, reload the current user's profile and
 * reload that article's detail.
 */
package core

internal class ClapsGivenReloadMessages(private val m: ArticlesMsg) : Function0<List<Msg>> {
    override fun invoke(): List<Msg> = listOf(
        ArticlesMsg.RefreshAllArticlesList, UserMsg.LoadCurrentUserProfile,
        ArticlesMsg.LoadArticleDetail((m as ArticlesMsg.ClapsGiven).article.articleId)
    )
}
