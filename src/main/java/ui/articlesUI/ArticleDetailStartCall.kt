/*
 * Opens the call screen for the publisher of an already loaded article detail, passing the current
 * credit count when it is known.
 */
package ui.articlesUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.valueOrNull
import core.ApiError
import core.ArticleDetail
import ui.callUI.startCallActivity

class ArticleDetailStartCall(
    private val articleDetailView: View
) : (NestedScope, Triple<Unit, State.Value<DataBundle<ArticleDetail>>, State<out ApiError, DataBundle<Int>>>) -> Unit {

    override fun invoke(scope: NestedScope, creditsArticleDetail: Triple<Unit, State.Value<DataBundle<ArticleDetail>>, State<out ApiError, DataBundle<Int>>>) {
        val (_, articleDetail, credits) = creditsArticleDetail

        // Credits that are still loading or have failed become null, so the call screen still
        // starts, just without a credit count.
        articleDetailView.startCallActivity(
            articleDetail.value.data.publisher,
            credits.valueOrNull?.data
        )
    }
}
