/*
 * Selects the load-more state for one conversation from AppState, keyed by the user id fixed at
 * construction. Its data pairs the conversation user with that conversation's message list.
 */
package core

import common.DataLoadMore
import common.State

import kotlin.Pair
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private class ConversationDetailLookup(private val userId: UserId) :
    Lambda<State<ApiError, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>>(1),
    Function1<AppState, State<ApiError, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>> {
    /**
     * A user with no entry in conversationDetails gets State.Null instead of null.
     */
    override fun invoke(state: AppState): State<ApiError, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>> =
        state.conversationDetails[userId] ?: State.Null
}
