/*
 * Turns a tip response into a Tip built from the amount and publisher id given at construction.
 * The JSON content is never read and appears only in error reports.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

import ui.callUI.Tip

class TipResponseParser(
        private val tip: Int,
        private val publisherId: UserId
) : (Json) -> Either<ApiError, Tip> {

    override fun invoke(it: Json): Either<ApiError, Tip> {
        // ElementNotParsed keeps its own message, or an empty one if that is null. Any other
        // exception is described by its class and message, and both cases carry the JSON text.
        val parsed: Either<JsonNotParsed, Tip> = try {
            value(Tip(tip, publisherId))
        } catch (e: ElementNotParsed) {
            error(JsonNotParsed(it.toString(), e.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(it.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // A success passes through unchanged, while a JsonNotParsed failure is repacked as
        // ApiError.Parsing with the same cause and JSON text.
        return parsed.let { tip ->
            when (tip) {
                is Either.Value  -> tip
                is Either.Failure -> Either.Failure<ApiError>(ApiError.Parsing(tip.value.cause, tip.value.json))
            }
        }
    }


}
