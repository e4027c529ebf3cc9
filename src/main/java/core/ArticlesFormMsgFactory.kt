/*
 * Picks the form message for a finished draft based on whether the draft already has an articleId.
 */
package core

class ArticlesFormMsgFactory(private val resultArticle: ArticleFormDraft) : () -> ArticlesFormMsg {
  override fun invoke(): ArticlesFormMsg {
    // A null articleId means the article was never saved, so it is created; otherwise the same
    // draft is sent as an update.
    return if (resultArticle.articleId == null) {
      ArticlesFormMsg.CreateArticle(resultArticle)
    } else {
      ArticlesFormMsg.UpdateArticle(resultArticle)
    }
  }
}
