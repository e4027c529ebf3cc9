/*
 * Calls the view's finish extension on any streaming message, whatever its content.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import common.extensions.finish
import core.streaming.streaming.messages.StreamingMessageIn

class FinishOnMessageHandler(private val view: View) : (NestedScope, StreamingMessageIn) -> Unit {
    override fun invoke(scope: NestedScope, message: StreamingMessageIn) {
            view.finish()
    }


}
