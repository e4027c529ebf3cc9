/*
 * After ArticleContentBought, requests that article's detail again by its id; the held message
 * must be ArticleContentBought.
 */
package core

internal class LoadDetailAfterContentBought(private val m: ArticlesMsg) :
    Function0<ArticlesMsg.LoadArticleDetail> {
    override fun invoke(): ArticlesMsg.LoadArticleDetail {
        return ArticlesMsg.LoadArticleDetail((m as ArticlesMsg.ArticleContentBought).article.articleId)
    }
}
