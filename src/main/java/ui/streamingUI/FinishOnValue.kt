package ui.streamingUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.finish
import core.ApiError

/**
 * This class is used to finish the activity based on the value of a state.
 *
 * @property anchor The view whose activity is finished.
 */
internal class FinishOnValue(
    private val anchor: View,
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {

    /**
     * This function is invoked when the state changes.
     * It checks if the state is a Value and if so, finishes the activity.
     *
     * @param state The state that has changed.
     */
    override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<Unit>>) {
        // Check if the state is a Value.
        if (state is State.Value) {
            // Finish the activity.
            anchor.finish()
        }
    }

}
