/*
 * Wraps a detail-fetch Either into ConversationDetailLoaded, tagged with the userId of the stored
 * message. That message must be LoadConversationDetail, or the cast throws.
 */
package core

import common.Either

internal class ConversationDetailResult(val m: ConversationMsg) :
    (Either<out ApiError, Pair<ConversationUser, List<ConversationMessage>>>) -> Msg {
    override fun invoke(it: Either<out ApiError, Pair<ConversationUser, List<ConversationMessage>>>): Msg =
        ConversationMsg.ConversationDetailLoaded(
            (m as ConversationMsg.LoadConversationDetail).userId,
            it
        )

}
