/*
 * Parses a user's room JSON into a RoomItem with parseRoom and returns it in Either. Exceptions
 * are converted to ApiError.Parsing carrying a cause string and the JSON text.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object UsersRoomParser : ((Json) -> Either<ApiError, RoomItem>) {
    override fun invoke(json: Json): Either<ApiError, RoomItem> {
        val either: Either<JsonNotParsed, RoomItem> = try {
            // A null exception message becomes an empty cause in the first catch.
            value(json.parseRoom())
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Maps JsonNotParsed to ApiError.Parsing; a successful RoomItem passes through.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
