package core

object MergeChatHistory : (ChatHistoryWrapper, ChatHistoryWrapper) -> ChatHistoryWrapper {
    override fun invoke(old: ChatHistoryWrapper, new: ChatHistoryWrapper): ChatHistoryWrapper {
        // Older pages go in front; the next offset is the offset of the new page (the one it was
        // requested at) plus its count, e.g. 30 + 30 = 60.
        return old.copy(
            chatHistoryOffset = new.chatHistoryOffset + new.list.size,
            list = new.list + old.list
        )
    }
}
