/*
 * Answers a room report response with Unit and ignores what the body contains.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object ReportRoomParser: (Json) -> Either<ApiError, Unit> {
	override fun invoke(p1: Json): Either<ApiError, Unit> =
		when (val parsed: Either<JsonNotParsed, Unit> = try {
            value(Unit)
		} catch (e: ElementNotParsed) {
		    error(JsonNotParsed(p1.toString(), e.message ?: ""))
		} catch (e: Exception) {
		    error(JsonNotParsed(p1.toString(), "Parsing failed with ${e::class.java}. ${e.message}"))
		}) {
			is Either.Failure -> Either.Failure(ApiError.Parsing(parsed.value.cause, parsed.value.json))
			is Either.Value -> parsed
		}
}
