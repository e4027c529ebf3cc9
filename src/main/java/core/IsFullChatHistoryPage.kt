/*
 * Applies the same full-page test: a chat history page is full at exactly 30 entries.
 */
package core

object IsFullChatHistoryPage : (ChatHistoryWrapper) -> Boolean {
    override fun invoke(articlesData: ChatHistoryWrapper): Boolean {
        return articlesData.list.size == 30
    }
}
