/*
 * Treats any delete-room response as success and yields Either.Value(Unit) without reading the
 * JSON. It keeps the shared error-mapping shape of the other parsers.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value
import kotlin.Unit

internal object DeleteRoomParser : (Json) -> Either<ApiError, Unit> {
    override fun invoke(json: Json): Either<ApiError, Unit> {
        val either: Either<JsonNotParsed, Unit> = try {
            // Nothing is parsed from json here, so the response body has no effect on the result.
            value(Unit)
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Any JsonNotParsed would become ApiError.Parsing with its cause and text.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
