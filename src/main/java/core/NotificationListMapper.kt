/*
 * Parses a notification list from JSON and tags it with the type given at construction, which may
 * be null. Parsing exceptions become an ApiError.Parsing failure instead of propagating.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal class NotificationListMapper(
    private val type: NotificationType?
) : (Json) -> Either<ApiError, NotificationList> {
    override fun invoke(json: Json): Either<ApiError, NotificationList> {
        val parsed: Either<JsonNotParsed, NotificationList> = try {
            // The type is not read from the JSON; it is attached exactly as it was passed in.
            value(NotificationList(type, parseNotificationList(json)))
        } catch (e: ElementNotParsed) {
            // A null message from ElementNotParsed becomes an empty cause string.
            error(JsonNotParsed(json.toString(), e.message ?: ""))
        } catch (e: Exception) {
            // Any other exception is caught here, and its class and message are recorded in the
            // cause text.
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Parsing failures are reported to callers as API parsing errors
        return when (parsed) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(parsed.value.cause, parsed.value.json))
            is Either.Value -> parsed
        }
    }
}
