/*
 * Shows a snackbar on the article detail view when posting claps fails, using the error's message
 * resolved with the view's context.
 */
package ui.articlesUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.snack
import common.getMessage
import core.ApiError
import core.GiveClapsResponse

class ArticleDetailClapsPostResultBinder(private val articleDetailView: View) :
    Function2<NestedScope, State<ApiError, DataBundle<GiveClapsResponse>>, Unit> {

    /**
     * Loading and successful results produce nothing here; only a Failure is shown to the user.
     */
    override fun invoke(
        scope: NestedScope,
        clapsPostResult: State<ApiError, DataBundle<GiveClapsResponse>>
    ) {

        //Snack the error message
        when (clapsPostResult) {
            is State.Failure -> articleDetailView.snack(clapsPostResult.value.getMessage(articleDetailView.context))
            else -> Unit
        }

    }
}
