/*
 * A bind callback that ignores its scope and message and does nothing.
 */
package ui.streamingUI

import common.NestedScope
import core.streaming.streaming.messages.StreamingMessageIn

val OnViewNoOpBind = { _ : NestedScope, _ : StreamingMessageIn? -> }
