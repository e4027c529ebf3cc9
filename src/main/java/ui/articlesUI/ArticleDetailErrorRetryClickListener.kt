/*
 * Click listener for the retry action: each click sends a load message for the fixed article id
 * through the view.
 */
package ui.articlesUI

import android.view.View
import core.ArticleId
import core.ArticlesMsg
import core.send

class ArticleDetailErrorRetryClickListener(
    private val articleDetailView: View,
    private val articleId: ArticleId
) : View.OnClickListener {
    override fun onClick(v: View) {
        articleDetailView.send(ArticlesMsg.LoadArticleDetail(articleId))
    }
}
