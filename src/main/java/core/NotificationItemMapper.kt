/*
 * Parses one notification from JSON into an Either. Any exception raised during parsing becomes an
 * ApiError.Parsing failure that carries a cause message and the JSON text, so callers never see
 * the exception itself.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal class NotificationItemMapper : (Json) -> Either<ApiError, Notification> {
    override fun invoke(json: Json): Either<ApiError, Notification> {
        val parsed: Either<JsonNotParsed, Notification> = try {
            value(parseNotificationItem(json))
        } catch (e: ElementNotParsed) {
            // A null exception message becomes an empty cause string.
            error(JsonNotParsed(json.toString(), e.message ?: ""))
        } catch (e: Exception) {
            // Any other exception has its class named in the cause text along with its message.
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Parsing failures are reported to callers as API parsing errors
        return when (parsed) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(parsed.value.cause, parsed.value.json))
            is Either.Value -> parsed
        }
    }
}
