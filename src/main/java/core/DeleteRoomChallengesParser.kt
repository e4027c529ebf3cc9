/*
 * Acknowledges a delete-challenges response by returning Either.Value(Unit). The JSON content is
 * never inspected, so success does not depend on the body.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value
import kotlin.Unit

internal object DeleteRoomChallengesParser : (Json) -> Either<ApiError, Unit> {
    override fun invoke(json: Json): Either<ApiError, Unit> {
        val either: Either<JsonNotParsed, Unit> = try {
            // The result carries no data. The json parameter is used only to build error text in
            // the catch branches.
            value(Unit)
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // A failure is still mapped to ApiError.Parsing in the same shape as the other parsers.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
