/*
 * Combines two detail pages. The user comes from the newer page, while the messages are the old
 * list followed by the new one.
 */
package core

internal object MergeDetailPages : (
    Pair<ConversationUser, List<ConversationMessage>>,
    Pair<ConversationUser, List<ConversationMessage>>
) -> Pair<ConversationUser, List<ConversationMessage>> {
    override fun invoke(
        old: Pair<ConversationUser, List<ConversationMessage>>,
        new: Pair<ConversationUser, List<ConversationMessage>>
    ): Pair<ConversationUser, List<ConversationMessage>> =
        new.first to (old.second + new.second)
}
