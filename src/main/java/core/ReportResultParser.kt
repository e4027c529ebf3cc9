/*
 * Turns a report response into Either<ApiError, Unit> without reading any of its fields.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

object ReportResultParser : (Json) -> Either<ApiError, Unit> {
  override fun invoke(it: Json): Either<ApiError, Unit> {
    // Errors in this block become JsonNotParsed. An ElementNotParsed keeps its message, and any
    // other exception records its class and message.
    val result: Either<JsonNotParsed, Unit> = try {
      value(Unit)
    } catch (e: ElementNotParsed) {
      error(JsonNotParsed(
        json = it.toString(),
        cause = e.message.orEmpty()
      ))
    } catch (e: Exception) {
      error(JsonNotParsed(
        it.toString(),
        "Parsing failed with ${e::class.java}. ${e.message}"
      ))
    }
    // A failure is converted to ApiError.Parsing carrying the cause and the raw JSON text, while a
    // Value is returned as it is.
    return when (result) {
      is Either.Failure -> Either.Failure(ApiError.Parsing(result.value.cause, result.value.json))
      is Either.Value -> result
    }
  }
}
