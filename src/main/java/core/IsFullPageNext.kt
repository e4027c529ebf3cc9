/*
 * Full-page test: true for a list of exactly CONVERSATIONS_LIMIT items.
 */
package core

internal object IsFullPageNext : (List<ConversationItem>) -> Boolean {
    override fun invoke(conversationsList: List<ConversationItem>): Boolean =
        conversationsList.size == CONVERSATIONS_LIMIT
}
