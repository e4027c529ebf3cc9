/*
 * Folds one streamed room message into the chat history according to its type. A clear message
 * empties the chat, an update rewrites the challenges inside earlier notifications, a
 * challengeRejected notification rewrites the notifications for that challenge, and any other
 * message appends the new items after the old ones.
 */
package core

import core.streaming.streaming.messages.ClearRoomChatMessage
import core.streaming.streaming.messages.NotificationMessage
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.UpdateMessage

class MergeRoomMessage(private val m: RoomsMsg) : (ChatHistoryWrapper, ChatHistoryWrapper) -> ChatHistoryWrapper {
    override fun invoke(old: ChatHistoryWrapper, new: ChatHistoryWrapper): ChatHistoryWrapper {
        // The constructor message must be RoomMessageReceived; otherwise this cast throws.
        val msg = (m as RoomsMsg.RoomMessageReceived).message
        val list: List<StreamingMessageIn> = when (msg) {
            is ClearRoomChatMessage -> listOf(ClearRoomChatMessage())
            is UpdateMessage -> {
                val updated = msg.room?.challenges ?: emptyList()

                // Replace challenges in existing notifications with their updated versions from the room
                old.list.map {
                    if (it is NotificationMessage && it.data?.challenge != null) {
                        val current = it.data.challenge
                        // A challenge that is missing from the update keeps its current version.
                        // For example, if notifications hold challenges 1 and 2 and only 2 is
                        // updated, challenge 1 stays unchanged.
                        val new = updated.find { ch -> current != null && ch.id == current.id } ?: current
                        it.copy(data = it.data.copy(challenge = new))
                    } else it
                }
            }
            is NotificationMessage -> {
                // A rejection adds no item. Instead, it copies the rejection's data onto each
                // notification whose challenge id matches.
                if (msg.notificationType == "challengeRejected") {
                    old.list.map {
                        if (it is NotificationMessage) {
                            if (msg.data?.challenge != null && it.data?.challenge?.id == msg.data.challenge.id) {
                                it.copy(data = msg.data)
                            } else
                                it
                        } else
                            it
                    }
                } else
                    old.list + new.list
            }
            else -> old.list + new.list
        }
        // Only the list changes; the offset and all other fields are kept from old.
        return old.copy(list = list)
    }
}
