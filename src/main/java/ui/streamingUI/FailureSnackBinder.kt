/*
 * Shows a snackbar with a readable message, built with the view's context, whenever a room update
 * state is a failure. Values and other states show nothing.
 */
package ui.streamingUI

import android.view.View

import common.NestedScope
import common.State
import common.extensions.snack
import common.getMessage

import core.ApiError

class FailureSnackBinder(
    private val view: View
) : Function2<NestedScope, State<ApiError, Unit>, Unit> {
    override fun invoke(scope: NestedScope, roomUpdateState: State<ApiError, Unit>) {
        when (roomUpdateState) {
            is State.Failure -> {
                view.snack(
                    roomUpdateState.value.getMessage(
                        context = view.context
                    )
                )
            }
            else -> {
            }
        }

    }
}
