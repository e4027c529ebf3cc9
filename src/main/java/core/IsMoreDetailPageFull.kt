/*
 * True when the page's message list holds exactly MESSAGE_LIMIT messages; any other count gives
 * false.
 */
package core

internal object IsMoreDetailPageFull : (Pair<ConversationUser, List<ConversationMessage>>) -> Boolean {
    override fun invoke(conversationDetails: Pair<ConversationUser, List<ConversationMessage>>): Boolean =
        conversationDetails.second.size == MESSAGE_LIMIT
}
