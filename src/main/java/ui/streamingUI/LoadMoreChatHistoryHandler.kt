/*
 * Asks for older chat history by sending LoadMoreChatHistory from the given view.
 */
package ui.streamingUI

import android.view.View

import core.RoomsMsg
import core.send

object LoadMoreChatHistoryHandler : Function1<View, Unit> {
    override fun invoke(rv: View) {
        rv.send(RoomsMsg.LoadMoreChatHistory)
    }

}
