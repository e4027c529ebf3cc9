/*
 * Parses a chat-history list from JSON and wraps it in a ChatHistoryWrapper. The wrapper also
 * holds the timestamp, offset and roomId given at construction. Any parsing exception becomes
 * ApiError.Parsing.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

/**
 * These three values are not read from the JSON; they are passed into the wrapper unchanged.
 */
internal class ChatHistoryParser(
    private val timestamp: Long,
    private val offset: Long,
    private val roomId: Long
) : (Json) -> Either<ApiError, ChatHistoryWrapper> {
    override fun invoke(json: Json): Either<ApiError, ChatHistoryWrapper> {
        val either: Either<JsonNotParsed, ChatHistoryWrapper> = try {
            // Arguments go in the order timestamp, offset, parsed list, then roomId.
            value(ChatHistoryWrapper(timestamp, offset, json.parseChatHistoryList(), roomId))
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Re-wraps a failure as ApiError.Parsing with its cause and JSON text.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
