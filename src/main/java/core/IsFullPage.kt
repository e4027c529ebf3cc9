/*
 * True only when the list size equals CONVERSATIONS_LIMIT exactly.
 */
package core

internal object IsFullPage : (List<ConversationItem>) -> Boolean {
    override fun invoke(conversationsList: List<ConversationItem>): Boolean =
        conversationsList.size == CONVERSATIONS_LIMIT
}
