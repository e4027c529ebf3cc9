/*
 * Applies credit balance loads: a successful value becomes the shared currentCredits and the text
 * of the tip_amount view, a failure is only logged, and other states change nothing.
 */
package ui.articlesUI

import android.view.View
import android.widget.TextView
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.log
import core.ApiError
import com.konektr.android.R
import ui.homeUI.currentCredits

internal class TipAmountBinder(private val inflate: View) :
    (NestedScope, State<ApiError, DataBundle<Int>>) -> Unit {
    override fun invoke(scope: NestedScope, credits: State<ApiError, DataBundle<Int>>) {
        if (credits is State.Value) {
            // The tip click listeners compare their amount against this shared value.
            currentCredits = credits.value.data
            credits.value.data.log("Credits refreshing")
            inflate.findViewById<TextView>(R.id.tip_amount).text = credits.value.data.toString()
        } else if (credits is State.Failure) credits.log("CREDITS")
    }
}
