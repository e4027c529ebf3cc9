/*
 * Builds and shows a conversation menu dialog for the loaded conversation's user. The dialog
 * offers a block action behind a confirmation alert and an OK button that closes it. Neither the
 * scope nor the first element of the input pair is read.
 */
package ui

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import common.DataLoadMore
import common.NestedScope
import common.extensions.alert
import common.extensions.string
import core.ConversationMessage
import core.ConversationUser
import core.PublisherMsg
import core.UserId
import core.send
import ui.dialog.BaseKonektrDialog

internal class ConversationMenuDialogBinding(
    private val detailView: View,
    private val userId: UserId
) : (NestedScope, Pair<Unit, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>) -> Unit {

    override fun invoke(
        scope: NestedScope,
        conversationResult: Pair<Unit, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>
    ) {
        // Only the user half of the loaded pair is used; the message list is ignored.
        val conversation = conversationResult.second.dataBundle.data
        val user = conversation.first
        BaseKonektrDialog(detailView.context, R.layout.dialog_conversation_menu) { dialog: BaseKonektrDialog, view: View ->
            view.findViewById<AppCompatButton>(R.id.block_user_bt).apply {
                setOnClickListener {
                    // The alert title names the conversation user, but the BlockPublisher message
                    // carries the userId given to the constructor.
                    detailView.alert(
                        title = detailView.string(R.string.block_user_dialog_title, user.username),
                        message = detailView.string(R.string.block_user_dialog_message),
                        positive = R.string.all_ok,
                        negative = R.string.all_cancel,
                        action = {
                            detailView.send(PublisherMsg.BlockPublisher(userId))
                        }
                    )
                }
            }
            view.findViewById<AppCompatButton>(R.id.btn_ok).apply {
                // Only the OK button dismisses the dialog; confirming a block leaves it open.
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        }.show()
    }
}
