/*
 * Starts the article detail screen for the bound search item's id when clicked, launching it from
 * the activity that hosts the anchor view.
 */
package ui.homeUI

import android.content.Context
import android.view.View
import common.extensions.activity
import core.ArticelSearchItem
import ui.articlesUI.startArticleDetailActivity

internal class ArticleItemClickListener(
    private val anchor: View,
    private val item: ArticelSearchItem
) : View.OnClickListener {
    override fun onClick(v: View?)= (anchor.activity as Context).startArticleDetailActivity(item.id)
}
