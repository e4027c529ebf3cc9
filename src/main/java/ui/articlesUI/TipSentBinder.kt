/*
 * Reacts to a tip result: only a successful State.Value logs the Tip and sends CallMsg.LoadCredits
 * through the view; failures and other states send nothing.
 */
package ui.articlesUI

import android.util.Log
import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.CallMsg
import core.send
import ui.callUI.Tip

internal class TipSentBinder(private val inflate: View) :
    (NestedScope, State<ApiError, DataBundle<Tip>>) -> Unit {
    override fun invoke(scope: NestedScope, tipSent: State<ApiError, DataBundle<Tip>>) {
        if (tipSent is State.Value) {
            Log.d("TipsSent", tipSent.value.data.toString())
            inflate.send(CallMsg.LoadCredits)
        }
    }
}
