/*
 * Opens the article detail screen for the bound item on click, debounced by a timestamp held in
 * the caller-supplied Ref.LongRef.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import common.extensions.getActivity
import core.ArticleItem
import kotlin.jvm.internal.Ref
import ui.articlesUI.startArticleDetailActivity

class ArticleItemAltOpenArticle(
    private val lastClickTime: Ref.LongRef,
    private val itemView: View,
    private val item: ArticleItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // The stored time moves only on accepted clicks: after one accepted at 800 ms, a click at
        // 1000 ms gives 200, below 300, and is dropped.
        if (currentTime - lastClickTime.element >= 300L) {
            // 300 milliseconds threshold to prevent multiple clicks
            lastClickTime.element = currentTime
            Log.d("Article Start", "startingArticleDetail")
            itemView.getActivity().startArticleDetailActivity(item.articleId)
        }
    }
}
