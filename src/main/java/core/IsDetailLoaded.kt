/*
 * Predicate that ignores its argument. It is true only when state already holds a State.Value
 * detail for the userId of the stored LoadConversationDetail.
 */
package core

import common.DataLoadMore
import common.State

internal class IsDetailLoaded(
    val state: AppState,
    val m: ConversationMsg
) : (DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>) -> Boolean {
    override fun invoke(it: DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>): Boolean =
        state.conversationDetails.get((m as ConversationMsg.LoadConversationDetail).userId) is State.Value
}
