/*
 * Immutable value for one conversation message with its id, time and text.
 */
package core

import common.Timestamp

data class ConversationMessage(
    val id: ConversationId,
    val timestamp: Timestamp,
    val text: String,
    val isMine: Boolean
)
