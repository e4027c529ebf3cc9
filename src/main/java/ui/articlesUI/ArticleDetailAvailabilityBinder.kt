/*
 * Sets the author's availability icon on the article detail view. It looks up the author's id in
 * the update's map of user states and, if an entry exists, shows the icon for that state.
 */
package ui.articlesUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.NestedScope
import core.UserId
import core.getStateIcon
import signaling.SignalingMessageIn

class ArticleDetailAvailabilityBinder(private val articleDetailView: View) :
    Function2<NestedScope, Pair<SignalingMessageIn.UsersStatesUpdate, UserId>, Unit> {

    /**
     * If the author has no entry in this update, the icon keeps whatever it showed before.
     */
    override fun invoke(
        scope: NestedScope,
        pair: Pair<SignalingMessageIn.UsersStatesUpdate, UserId>
    ) {

        //Destructuring the data
        val (
            statesUpdate,
            author
        ) = pair

        //Get the author status
        statesUpdate.getUserStatePairs()[author.id]?.let { authorStatePair ->
            articleDetailView.findViewById<ImageView>(R.id.article_detail_availability_iv)
                .setImageResource(authorStatePair.second.getStateIcon())
        }

    }
}
