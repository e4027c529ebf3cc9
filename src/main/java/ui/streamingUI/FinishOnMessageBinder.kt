/*
 * Calls finish on the root view for every streaming message it receives, without reading the
 * message.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import common.extensions.finish
import core.streaming.streaming.messages.StreamingMessageIn

class FinishOnMessageBinder(private val rootView: View) : (NestedScope, StreamingMessageIn) -> Unit {
    override fun invoke(scope: NestedScope, msg: StreamingMessageIn) {
        rootView.finish()
    }

}
