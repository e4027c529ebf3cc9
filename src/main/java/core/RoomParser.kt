/*
 * Converts one room JSON object into a RoomItem with parseRoom. Both ElementNotParsed and any
 * other exception are reported as ApiError.Parsing with the raw JSON text.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object RoomParser : (Json) -> Either<ApiError, RoomItem> {
    override fun invoke(json: Json): Either<ApiError, RoomItem> {
        val either: Either<JsonNotParsed, RoomItem> = try {
            // Any exception thrown during parseRoom ends in the catch branches below.
            value(json.parseRoom())
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Failure is re-wrapped as ApiError.Parsing, and success is returned unchanged.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
