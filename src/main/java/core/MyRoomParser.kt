/*
 * Parses a single room JSON object into a RoomItem through parseRoom. It uses the same
 * exception-to-ApiError.Parsing wrapping as RoomParser and UsersRoomParser.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object MyRoomParser : (Json) -> Either<ApiError, RoomItem> {
    override fun invoke(json: Json): Either<ApiError, RoomItem> {
        val either: Either<JsonNotParsed, RoomItem> = try {
            // Exceptions from parseRoom are caught below rather than propagated.
            value(json.parseRoom())
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // A success returns the RoomItem as is; a failure becomes ApiError.Parsing.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
