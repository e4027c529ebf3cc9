/*
 * Summarizes one conversation: its id, the other user, the last message's time and text, and a
 * read flag.
 */
package core

import common.Timestamp

data class ConversationItem(
    val id: ConversationId,
    val user: ConversationUser,
    val lastTimestamp: Timestamp,
    val lastMessageText: String,
    val read: Boolean
) {
    /**
     * Folds all five fields together with the multiplier 31, so objects that the generated equals
     * treats as equal get the same hash.
     */
    override fun hashCode(): Int =
        (((id.hashCode() * 31 + user.hashCode()) * 31 + lastTimestamp.hashCode()) * 31 +
            lastMessageText.hashCode()) * 31 + read.hashCode()
}
