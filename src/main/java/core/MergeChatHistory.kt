package core

object MergeChatHistory : (ChatHistoryWrapper, ChatHistoryWrapper) -> ChatHistoryWrapper {
    override fun invoke(old: ChatHistoryWrapper, new: ChatHistoryWrapper): ChatHistoryWrapper {
        // Older pages go in front; the offset grows by their count, e.g. 30 + 30 = 60.
        return old.copy(
            chatHistoryOffset = old.chatHistoryOffset + new.list.size,
            list = new.list + old.list
        )
    }
}
