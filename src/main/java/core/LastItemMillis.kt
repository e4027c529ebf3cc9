package core

/**
 * Example: with an empty list at now=1,000,000 ms the result is 1,100,000, which is 100 seconds
 * ahead.
 */
internal object LastItemMillis : (List<ConversationItem>) -> Long {
    // Paging cursor: last item's timestamp, or a point slightly in the future when there is none.
    override fun invoke(conversationsList: List<ConversationItem>): Long =
        conversationsList.lastOrNull()?.lastTimestamp?.ms ?: (System.currentTimeMillis() + 100000)
}
