package core

/**
 * Same rule as DetailTimestampSeconds; an empty list at now=5,000 ms gives 105 seconds.
 */
internal object MoreDetailTimestampSeconds : (Pair<ConversationUser, List<ConversationMessage>>) -> Long {
    // Paging cursor in seconds: last message's timestamp, or slightly in the future when there is none.
    override fun invoke(conversationDetails: Pair<ConversationUser, List<ConversationMessage>>): Long =
        (conversationDetails.second.lastOrNull()?.timestamp?.ms
            ?: (System.currentTimeMillis() + 100000)) / 1000
}
