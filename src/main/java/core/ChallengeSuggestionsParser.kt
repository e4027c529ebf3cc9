/*
 * Parses a response into a list of ChallengeSuggestion and returns it inside Either. A parsing
 * exception instead yields ApiError.Parsing carrying the raw JSON and a cause.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object ChallengeSuggestionsParser : (Json) -> Either<ApiError, List<ChallengeSuggestion>> {
    override fun invoke(json: Json): Either<ApiError, List<ChallengeSuggestion>> {
        val either: Either<JsonNotParsed, List<ChallengeSuggestion>> = try {
            value(json.parseChallengeSuggestions())
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Maps JsonNotParsed to ApiError.Parsing; the parsed list passes through untouched.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
