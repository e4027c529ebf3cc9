/*
 * Shows the article detail's live button only while the author is streaming or co-streaming, based
 * on a map of presenter statuses keyed by Long user id.
 */
package ui.articlesUI

import android.view.View
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.NestedScope
import core.UserId
import core.streaming.streaming.messages.PresenterStatus

class ArticleDetailLiveVisibilityBinder(val articleDetailView: View) :
    Function2<NestedScope, Pair<Map<Long, PresenterStatus>, UserId>, Unit> {
    override fun invoke(scope: NestedScope, pair: Pair<Map<Long, PresenterStatus>, UserId>) {
        // The author id is converted to Long to match the map keys. An author missing from the map
        // counts as NO_ROOM, which hides the button.
        val (
            presentersState,
            author
        ) = pair

        //Get the status
        val status = presentersState[author.id.toLong()]
            ?: PresenterStatus.NO_ROOM

        //Change the visibility
        articleDetailView.findViewById<CardView>(R.id.article_detail_live_bt).visibility =
            if(status == PresenterStatus.STREAMING || status == PresenterStatus.CO_STREAMING) View.VISIBLE else View.GONE

    }
}
