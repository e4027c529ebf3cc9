/*
 * After ArticleVideoBought, requests that article's detail again by its id; the held message must
 * be ArticleVideoBought.
 */
package core

internal class LoadDetailAfterVideoBought(private val m: ArticlesMsg) :
    Function0<ArticlesMsg.LoadArticleDetail> {
    override fun invoke(): ArticlesMsg.LoadArticleDetail {
        return ArticlesMsg.LoadArticleDetail((m as ArticlesMsg.ArticleVideoBought).article.articleId)
    }
}
