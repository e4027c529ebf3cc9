package core

/**
 * Same cursor rule as LastItemMillis, and the result is in milliseconds, not seconds.
 */
internal object LastItemMillisLater : (List<ConversationItem>) -> Long {
    // Paging cursor: last item's timestamp, or a point slightly in the future when there is none.
    override fun invoke(conversationsList: List<ConversationItem>): Long =
        conversationsList.lastOrNull()?.lastTimestamp?.ms ?: (System.currentTimeMillis() + 100000)
}
