/*
 * Writes the remaining credit count from a successful response into the left credits text.
 * Failures and other states leave the previous text.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import com.konektr.android.R
import kotlin.Unit

internal class OnViewRemainingCredits(
    private val view: View,
) : (NestedScope, State<ApiError, DataBundle<Int>>) -> Unit {
    override fun invoke(bind: NestedScope, response: State<ApiError, DataBundle<Int>>) {
        if (response is State.Value) {
            view.findViewById<TextView>(R.id.left_remaining_credits)
                .text = response.value.data.toString()
        }
    }
}
