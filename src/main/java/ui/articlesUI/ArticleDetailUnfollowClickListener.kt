/*
 * Click listener that sends a request through the article detail view to stop following the
 * publisher with the given id.
 */
package ui.articlesUI

import android.view.View
import core.PublisherMsg
import core.UserId
import core.send

class ArticleDetailUnfollowClickListener(
    private val articleDetailView: View,
    private val publisherId: UserId
) : View.OnClickListener {

    override fun onClick(v: View?) {
        articleDetailView.send(PublisherMsg.StopFollowPublisher(publisherId = publisherId))
    }
}
