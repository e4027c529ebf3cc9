/*
 * Answers an entry-fee payment response with the roomId given at construction, without reading the
 * response body.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal class PayEntryFeeParser( private val roomId: Long,
): (Json) -> Either<ApiError, Long> {
	/**
	 * Any exception raised while building the value becomes ApiError.Parsing, which carries the
	 * cause text and p1's string form. A null ElementNotParsed message becomes empty.
	 */
	override fun invoke(p1: Json): Either<ApiError, Long> =
		when (val parsed: Either<JsonNotParsed, Long> = try {
            value(roomId)
		} catch (e: ElementNotParsed) {
		    error(JsonNotParsed(p1.toString(), e.message ?: ""))
		} catch (e: Exception) {
		    error(JsonNotParsed(p1.toString(), "Parsing failed with ${e::class.java}. ${e.message}"))
		}) {
			is Either.Failure -> Either.Failure(ApiError.Parsing(parsed.value.cause, parsed.value.json))
			is Either.Value -> parsed
		}
}
