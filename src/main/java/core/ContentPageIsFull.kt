package core

object ContentPageIsFull : (List<ContentSearchItem>) -> Boolean {
    // A full page means more results may follow.
    override fun invoke(list: List<ContentSearchItem>): Boolean {
        // 20 must match the limit LoadMoreContentItems sends, or full pages read as short.
        return list.size == 20
    }
}
