/*
 * Bundles chat messages for one room with a timestamp and a history offset.
 */
package core

import core.streaming.streaming.messages.StreamingMessageIn

data class ChatHistoryWrapper(
    val timestamp: Long,
    val chatHistoryOffset: Long,
    val list: List<StreamingMessageIn>,
    val roomId: Long,
)
