/*
 * Incoming reply that maps each user id to its PresenterStatus.
 */
package core.streaming.streaming.messages

internal data class UserStatesMessageIn(
        val type: String = "userStates",
        val states: Map<Long, PresenterStatus>,
) : StreamingMessageIn() {
    override fun toString(): String {
        // Prints the whole map.
        return super.toString() + "\n" + states
    }
}
