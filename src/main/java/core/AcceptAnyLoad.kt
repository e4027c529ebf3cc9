/*
 * Predicate that returns true for every conversation-list load-more value it receives.
 */
package core

import common.DataLoadMore

internal object AcceptAnyLoad : (DataLoadMore<List<ConversationItem>>) -> Boolean {
    override fun invoke(p1: DataLoadMore<List<ConversationItem>>): Boolean = true
}
