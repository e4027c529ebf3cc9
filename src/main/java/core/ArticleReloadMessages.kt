/*
 * Builds the follow-up messages after an article detail changes: reload the full list with the
 * current category filter, then the user's list, then this article's detail, then reset editing.
 */
package core

internal class ArticleReloadMessages(private val state: AppState, private val detail: ArticleDetail) :
    () -> List<Msg> {
    override fun invoke(): List<Msg> {
        return listOf(
            ArticlesMsg.LoadAllArticlesList(state.selectedContentCategoryIds),
            ArticlesMsg.LoadAllUserArticlesList,
            ArticlesMsg.LoadArticleDetail(detail.articleId),
            ArticlesFormMsg.ResetArticleEditing
        )
    }
}
