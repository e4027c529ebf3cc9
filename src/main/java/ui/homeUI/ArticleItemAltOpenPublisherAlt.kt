/*
 * Click handler that opens the publisher detail screen for the bound article's publisher id,
 * launched from the row view.
 */
package ui.homeUI

import android.view.View
import core.ArticleItem
import ui.publisherUI.startPublisherDetailActivity

class ArticleItemAltOpenPublisherAlt(
    private val itemView: View,
    private val item: ArticleItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemView.startPublisherDetailActivity(item.publisher.id)
    }
}
