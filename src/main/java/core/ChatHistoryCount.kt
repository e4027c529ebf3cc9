/*
 * Counts the messages in a chat history page and returns the count as a Long.
 */
package core

object ChatHistoryCount : (ChatHistoryWrapper) -> Long {
    override fun invoke(roomList: ChatHistoryWrapper): Long {
        return roomList.list.size.toLong()
    }
}
