/*
 * Messages for conversation list and conversation detail actions, sealed under Msg so a when over
 * them can be exhaustive. Most request messages are followed by a matching result message whose
 * Either carries an ApiError on failure, so errors travel as values rather than exceptions.
 */
package core

import common.Either

sealed class ConversationMsg : Msg() {
    // Load conversations list
    object LoadConversations : ConversationMsg()
    data class ConversationsLoaded(
        val result: Either<ApiError, List<ConversationItem>>
    ) : ConversationMsg()

    // Refresh conversations
    object RefreshConversations : ConversationMsg()
    data class ConversationsRefreshed(
        val result: Either<ApiError, List<ConversationItem>>
    ) : ConversationMsg()

    // Load more conversations
    object LoadMoreConversations : ConversationMsg()
    data class MoreConversationsLoaded(
        val result: Either<ApiError, List<ConversationItem>>
    ) : ConversationMsg()

    // Send conversation message
    data class SendConversationMessage(
        val userId: UserId,
        val text: String
    ) : ConversationMsg()
    /**
     * Repeats the userId and text of the send request, since the Unit success value carries
     * neither of them.
     */
    data class ConversationMessageSent(
        val userId: UserId,
        val text: String,
        val result: Either<ApiError, Unit>
    ) : ConversationMsg()
    data class ResetSendConversationMessage(
        val userId: UserId
    ) : ConversationMsg()

    // Load conversation detail
    data class LoadConversationDetail(
        val userId: UserId
    ) : ConversationMsg()
    /**
     * Carries the requested userId alongside the result, and on success pairs a ConversationUser
     * with its list of messages.
     */
    data class ConversationDetailLoaded(
        val userId: UserId,
        val result: Either<ApiError, Pair<ConversationUser, List<ConversationMessage>>>
    ) : ConversationMsg()

    // Remove conversation details
    object RemoveConversationDetails : ConversationMsg()

    // Load more conversation detail
    data class LoadMoreConversationDetail(
        val userId: UserId
    ) : ConversationMsg()
    data class MoreConversationDetailLoaded(
        val userId: UserId,
        val result: Either<ApiError, Pair<ConversationUser, List<ConversationMessage>>>
    ) : ConversationMsg()

    // Update is in conversation detail
    data class UpdateIsInConversationDetail(
        val userId: UserId
    ) : ConversationMsg()
}
