/*
 * Appends the newly loaded page after the existing conversations, keeping order and any
 * duplicates.
 */
package core

internal object MergeConversationLists : (List<ConversationItem>, List<ConversationItem>) -> List<ConversationItem> {
    override fun invoke(
        old: List<ConversationItem>,
        new: List<ConversationItem>
    ): List<ConversationItem> = old + new
}
