package core

/**
 * Example: a last message at 123,456 ms gives 123 seconds, because integer division drops the
 * remainder.
 */
internal object DetailTimestampSeconds : (Pair<ConversationUser, List<ConversationMessage>>) -> Long {
    // Paging cursor in seconds: last message's timestamp, or slightly in the future when there is none.
    override fun invoke(conversationDetails: Pair<ConversationUser, List<ConversationMessage>>): Long =
        (conversationDetails.second.lastOrNull()?.timestamp?.ms
            ?: (System.currentTimeMillis() + 100000)) / 1000
}
