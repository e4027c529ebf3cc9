package core

import common.Json
import core.streaming.streaming.messages.StreamingMessageIn

/**
 * Exposes parseChatHistory as a function that maps one Json item to a StreamingMessageIn, without
 * catching exceptions.
 */
internal object ChatHistoryItemRef : (Json) -> StreamingMessageIn {
    override fun invoke(json: Json): StreamingMessageIn {
        return json.parseChatHistory()
    }
}
