/*
 * Sends LoadMoreAllArticlesList through the anchor view each time the load-more item is clicked.
 */
package ui.homeUI

import android.view.View
import core.ArticlesMsg
import core.send

internal class LoadMoreNotificationsClickListener(private val anchor: View)
    : View.OnClickListener {
    override fun onClick(p0: View?) {
        anchor.send(ArticlesMsg.LoadMoreAllArticlesList)
    }
}
