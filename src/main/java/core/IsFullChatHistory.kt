/*
 * Returns true when a chat history page holds exactly 30 messages, the count requested per page.
 */
package core

object IsFullChatHistory : (ChatHistoryWrapper) -> Boolean {
    override fun invoke(roomList: ChatHistoryWrapper): Boolean {
        return roomList.list.size == 30
    }
}
