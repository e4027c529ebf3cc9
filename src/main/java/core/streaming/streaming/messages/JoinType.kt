/*
 * Lists the two roles a join request can take: presenter or viewer.
 */
package core.streaming.streaming.messages

enum class JoinType(type: String) {
    presenter("presenter"),
    viewer("viewer")
}
