/*
 * Handles an article id result paired with the current detail state. A successful id closes the
 * hosting activity only when it matches the loaded detail's article id. A failed id shows its
 * error message in a snackbar.
 */
package ui.articlesUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.getMessage
import common.valueOrNull
import common.extensions.activity
import common.extensions.snack
import core.ApiError
import core.ArticleDetail
import core.ArticleId

class ArticleDetailFinishOrError(
    private val articleDetailView: View
) : (NestedScope, Pair<State<out ApiError, ArticleId>, State<out ApiError, DataBundle<ArticleDetail>>>) -> Unit {

    override fun invoke(scope: NestedScope, articleIdArticleDetail: Pair<State<out ApiError, ArticleId>, State<out ApiError, DataBundle<ArticleDetail>>>) {
        val (articleIdSt, articleDetailSt) = articleIdArticleDetail

        if (articleIdSt is State.Value) {
            // If the detail is not yet a Value, valueOrNull gives null, so the comparison is false
            // and the activity stays open.
            if (articleIdSt.value == articleDetailSt.valueOrNull?.data?.articleId) {
                articleDetailView.activity.finish()
            }

        } else if (articleIdSt is State.Failure) {
            articleDetailView.snack(articleIdSt.value.getMessage(articleDetailView.context))
        }
    }
}
