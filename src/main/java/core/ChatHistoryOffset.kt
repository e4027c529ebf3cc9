/*
 * Reads the stored paging offset from a chat history wrapper.
 */
package core

object ChatHistoryOffset : (ChatHistoryWrapper) -> Long {
    override fun invoke(appendedData: ChatHistoryWrapper): Long {
        return appendedData.chatHistoryOffset
    }
}
