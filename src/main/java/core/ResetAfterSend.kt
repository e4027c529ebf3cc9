/*
 * After a ConversationMessageSent, yields two follow-up messages in order: first reload that
 * user's detail, then ResetSendConversationMessage for the same userId.
 */
package core

internal class ResetAfterSend(val m: ConversationMsg) : () -> List<ConversationMsg> {
    override fun invoke(): List<ConversationMsg> = listOf(
        ConversationMsg.LoadConversationDetail((m as ConversationMsg.ConversationMessageSent).userId),
        ConversationMsg.ResetSendConversationMessage(
            m.userId
        )
    )

}
