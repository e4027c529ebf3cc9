/*
 * Reads a RoomCreationResult from the response through parseRoomCreationResult. An
 * ElementNotParsed thrown by it, or any other exception, becomes an ApiError.Parsing carrying the
 * cause text and the raw JSON.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal object CreateRoomParser : (Json) -> Either<ApiError, RoomCreationResult> {

  override fun invoke(json: Json): Either<ApiError, RoomCreationResult> {
    val parsed: Either<JsonNotParsed, RoomCreationResult> = try {
      value(
        value = json.parseRoomCreationResult()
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
