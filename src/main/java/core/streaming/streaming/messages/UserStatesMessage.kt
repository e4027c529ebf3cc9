/*
 * Outbound request for the states of the listed user ids.
 */
package core.streaming.streaming.messages

internal data class UserStatesMessage(val type: String = "userStates", val userIds: List<Long>) : StreamingMessageOut()
