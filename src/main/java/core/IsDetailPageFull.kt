/*
 * True when the detail page's message list has exactly MESSAGE_LIMIT entries; any other size gives
 * false.
 */
package core

internal object IsDetailPageFull : (Pair<ConversationUser, List<ConversationMessage>>) -> Boolean {
    override fun invoke(conversationDetails: Pair<ConversationUser, List<ConversationMessage>>): Boolean =
        conversationDetails.second.size == MESSAGE_LIMIT
}
