/*
 * Forwards every local media state update to toggleControls on the call view; the scope is unused.
 */
package ui.callUI

import android.view.View

import call.LocalMediaState

import common.NestedScope

class CallViewLocalMedia(private val callView: View) : Function2<NestedScope, LocalMediaState, Unit> {
    override fun invoke(scope: NestedScope, state: LocalMediaState) {

        callView.toggleControls(state)
    }
}
