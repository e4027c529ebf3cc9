/*
 * Reacts to a state update by passing a failure, with the detail view, to showErrorToast; every
 * other state, and the scope, is ignored.
 */
package ui

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.showErrorToast
import core.ApiError

internal class ConversationErrorBinding(
    private val detailView: View
) : (NestedScope, State<out ApiError, DataBundle<Unit>>) -> Unit {

    override fun invoke(scope: NestedScope, state: State<out ApiError, DataBundle<Unit>>) {
        if (state is State.Failure)
            showErrorToast(state, detailView)
    }
}
