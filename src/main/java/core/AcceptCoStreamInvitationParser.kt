/*
 * Returns the room id given to the constructor instead of anything read from the response. Any
 * exception raised while building that result is reported as an ApiError.Parsing that carries the
 * raw JSON text.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

/**
 * Each instance is tied to one roomId, so every room needs its own parser instance.
 */
internal class AcceptCoStreamInvitationParser(private val roomId: Long) : (Json) -> Either<ApiError, Long> {

  override fun invoke(json: Json): Either<ApiError, Long> {
    val parsed: Either<JsonNotParsed, Long> = try {
      value(
        value = roomId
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
