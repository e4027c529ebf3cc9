/*
 * Starts the article detail screen, from the anchor view's activity, with an article id read from
 * the bound content pair, or with null when no pair is bound.
 */
package ui.homeUI

import android.content.Context
import android.view.View
import common.extensions.activity
import core.ContentSearchItem
import ui.articlesUI.startArticleDetailActivity

internal class ThirdContentClickListener(
    private val anchor: View,
    private val content: Pair<ContentSearchItem, ContentSearchItem?>?
) : View.OnClickListener {
    override fun onClick(v: View?) =(anchor.activity as Context).startArticleDetailActivity(content?.first?.articleId)
}
