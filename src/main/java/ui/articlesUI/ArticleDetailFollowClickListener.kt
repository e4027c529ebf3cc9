/*
 * Click listener that sends a request through the article detail view to start following the given
 * publisher, identified by its id.
 */
package ui.articlesUI

import android.view.View
import core.ArticlePublisher
import core.PublisherMsg
import core.send

class ArticleDetailFollowClickListener(
    private val articleDetailView: View,
    private val publisher: ArticlePublisher
) : View.OnClickListener {

    override fun onClick(v: View?) {
        articleDetailView.send(PublisherMsg.StartFollowPublisher(publisherId = publisher.id))
    }
}
