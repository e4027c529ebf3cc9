/*
 * Turns a send result into ConversationMessageSent, copying userId and text from the stored
 * SendConversationMessage.
 */
package core

import common.Either

internal class ConversationSentMapper(val m: ConversationMsg) : (Either<ApiError, Unit>) -> Msg {
    override fun invoke(it: Either<ApiError, Unit>): Msg = ConversationMsg.ConversationMessageSent(
        (m as ConversationMsg.SendConversationMessage).userId,
        m.text,
        it
    )

}
