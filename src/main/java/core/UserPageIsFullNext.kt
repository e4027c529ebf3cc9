package core

object UserPageIsFullNext : (List<UserSearchItem>) -> Boolean {
    // A full page means more results may follow.
    override fun invoke(list: List<UserSearchItem>): Boolean {
        // 20 must match the limit LoadMoreUserItems sends, or full pages read as short.
        return list.size == 20
    }
}
