/*
 * Sends a give-claps message for the loaded article and zeroes a shared claps counter. The counter
 * is an IntRef passed in by the caller, so the reset is seen by every holder of that same
 * reference.
 */
package ui.articlesUI

import android.util.Log
import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.getValueOrNull
import core.ApiError
import core.ArticleDetail
import core.ArticlesMsg
import core.send
import kotlin.jvm.internal.Ref

class ArticleDetailClapsSender(
    private val clapsCountToSend: Ref.IntRef,
    private val articleDetailView: View
) : Function2<NestedScope, Pair<Int, State<ApiError, DataBundle<ArticleDetail>>>, Unit> {

    override fun invoke(
        scope: NestedScope,
        pair: Pair<Int, State<ApiError, DataBundle<ArticleDetail>>>
    ) {

        // claps is the count to give. article is the article's load state, and nothing is sent or
        // reset unless getValueOrNull returns a value.
        val (
            claps,
            article
        ) = pair

        //If the article was loaded
        article.getValueOrNull()?.let { valueArticle ->
            //Reset the claps count
            clapsCountToSend.element = 0

            //Give the claps
            Log.d("DATA", valueArticle.data.toString())
            // The message carries claps from the pair rather than the counter, so zeroing the
            // counter first does not change the count that is sent.
            articleDetailView.send(
                ArticlesMsg.GiveClaps(
                    valueArticle.data,
                    claps
                )
            )

        }

    }
}
