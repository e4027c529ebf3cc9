/*
 * Handles a tip by deducting it from the shared credit balance and then passing it to the call
 * service. With 50 credits and a tip of 10, the balance becomes 40 before sendLocalTip runs.
 */
package ui.callUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.getState
import kotlin.jvm.internal.Ref

class TipSender(
    private val userCredits: Ref.IntRef,
    private val callView: View
) : (NestedScope, DataBundle<Tip>) -> Unit {

    override fun invoke(scope: NestedScope, it: DataBundle<Tip>) {
        userCredits.element = userCredits.element - it.data.tip
        getState(callView).callService.sendLocalTip(it.data)
    }
}
