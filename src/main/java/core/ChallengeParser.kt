/*
 * Parses a JSON response into one RoomChallenge through parseRoomChallenge. Any thrown exception
 * becomes an ApiError.Parsing failure that keeps the JSON text and a cause message.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value
import core.streaming.streaming.messages.RoomChallenge

internal object ChallengeParser : (Json) -> Either<ApiError, RoomChallenge> {
    override fun invoke(json: Json): Either<ApiError, RoomChallenge> {
        val either: Either<JsonNotParsed, RoomChallenge> = try {
            value(json.parseRoomChallenge())
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Converts the failure to ApiError.Parsing so callers handle a single error type.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
