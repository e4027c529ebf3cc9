/*
 * Applies the credits state to the profile: a loaded count is stored in the shared currentCredits,
 * which UpgradeClickListener reads, then logged and shown as text.
 */
package ui.homeUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.log
import core.ApiError

internal class CreditsBinder(private val profileView: View) : (NestedScope, State<ApiError, DataBundle<Int>>) -> Unit {
    override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<Int>>) {
        // Failures are only logged and other states change nothing, so the shown count and
        // currentCredits keep their last values.
        when (state) {
            is State.Value -> {
                currentCredits = state.value.data
                state.value.data.log("Credits refreshing")
                profileView.findViewById<TextView>(R.id.user_profile_credit_count_text)
                    .setText(state.value.data.toString())
            }
            is State.Failure -> state.log("CREDITS")
            else -> { }
        }
    }

}
