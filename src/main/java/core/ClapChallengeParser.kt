/*
 * Treats a clap response as plain success and returns Unit without reading the JSON. Exceptions
 * raised while building that result are reported as ApiError.Parsing together with the raw text.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object ClapChallengeParser : (Json) -> Either<ApiError, Unit> {

  override fun invoke(json: Json): Either<ApiError, Unit> {
    // json.toString() is evaluated only in the catch branches, so the raw text is built just when
    // a failure is reported.
    val parsed: Either<JsonNotParsed, Unit> = try {
      value(
        value = Unit
      )
    } catch (notParsed: ElementNotParsed) {
      error(JsonNotParsed(json.toString(), notParsed.message ?: ""))
    } catch (e: Exception) {
      error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
    }
    return when (parsed) {
      is Either.Failure -> Either.Failure(ApiError.Parsing(parsed.value.cause, parsed.value.json))
      is Either.Value -> parsed
    }
  }

}
