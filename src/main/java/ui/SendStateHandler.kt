/*
 * Reacts to each state of a message send in the conversation detail view. While loading, it swaps
 * the send icon for a progress frame. On a value, it clears the text field, requests a
 * conversation refresh and scrolls to position zero. On a failure, it shows a snackbar over the
 * input area.
 */
package ui

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.konektr.android.R
import common.DataBundle
import common.MessengerRecyclerListView
import common.NestedScope
import common.State
import common.extensions.beVisibleIf
import common.extensions.setString
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.ConversationMsg
import core.send

class SendStateHandler(private val view: View): Function2<NestedScope, State<ApiError, DataBundle<Unit>>, Unit> {
    override fun invoke(bind: NestedScope, state: State<ApiError, DataBundle<Unit>>) {
        // These two toggles run for every state, so any state other than loading brings the send
        // icon back.
        view.findViewById<FrameLayout>(R.id.conversation_detail_send_loading).beVisibleIf(state == State.Loading)
        view.findViewById<ImageView>(R.id.conversation_detail_send).beVisibleIf(state != State.Loading)
        if (state is State.Value) {
            view.findViewById<EditText>(R.id.conversation_detail_text).setString("")
            view.send(ConversationMsg.RefreshConversations)
            view.findViewById<MessengerRecyclerListView>(R.id.conversation_detail_recycler).scrollToPosition(0)
        } else if (state is State.Failure) {
            view.findViewById<FrameLayout>(R.id.conversation_detail_text_content).snack(view.string(R.string.failed_to_send_message))
        }
    }
}
