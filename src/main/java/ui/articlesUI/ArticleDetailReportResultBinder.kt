/*
 * Shows the outcome of an article report as a snackbar. A value shows the success text. A failure
 * shows text chosen by its error code, or the generic unknown-error text when no listed code
 * matches. Loading shows nothing.
 */
package ui.articlesUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import common.State
import common.extensions.snack
import common.isErrorCode
import core.ApiError

class ArticleDetailReportResultBinder(private val articleDetailView: View) :
    Function2<NestedScope, State<ApiError, Unit>, Unit> {

    override fun invoke(scope: NestedScope, state: State<ApiError, Unit>) {

        //Snack the success message or the error
        when (state) {
            is State.Failure -> articleDetailView.snack(
                when {
                    // The codes are checked in order and the first match wins. For example, a 403
                    // shows the already-reported text; a 502 matches none of them and falls
                    // through to the unknown-error text.
                    state.value.isErrorCode(403) -> articleDetailView.context.getString(R.string.article_detail_report_already_sent)
                    state.value.isErrorCode(401) -> articleDetailView.context.getString(R.string.global_invalid_token)
                    state.value.isErrorCode(404) -> articleDetailView.context.getString(R.string.global_article_does_not_exists)
                    state.value.isErrorCode(500) -> articleDetailView.context.getString(R.string.global_internal_server_error)
                    else -> articleDetailView.context.getString(R.string.global_unknown_error)
                }
            )
            is State.Value -> articleDetailView.snack(articleDetailView.context.getString(R.string.article_detail_successfull_report))
            else -> Unit
        }

    }
}
