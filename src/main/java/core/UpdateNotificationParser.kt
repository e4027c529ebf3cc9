/*
 * Produces an UpdateNotification message from the notification id and status given at construction
 * once a response arrives. The response JSON is not inspected and only appears in error reports.
 * Any failure is returned as ApiError.Parsing rather than thrown.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

class UpdateNotificationParser(
        private val notificationId : Int,
        private val notificationStatus: NotificationStatus
) : (Json) -> Either<ApiError, UserMsg.UpdateNotification> {

    override fun invoke(it: Json): Either<ApiError, UserMsg.UpdateNotification> {
        // An ElementNotParsed failure keeps its message, or an empty string if that is null. Any
        // other exception is described by its class and message, and both cases attach the JSON
        // text.
        val parsed: Either<JsonNotParsed, UserMsg.UpdateNotification> = try {
            value(UserMsg.UpdateNotification(notificationId, notificationStatus))
        } catch (e: ElementNotParsed) {
            error(JsonNotParsed(it.toString(), e.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(it.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // A success is returned as is, while a JsonNotParsed failure is rewrapped as
        // ApiError.Parsing carrying the same cause and JSON text.
        return parsed.let { notification ->
            when (notification) {
                is Either.Value ->
                    notification
                is Either.Failure ->
                    Either.Failure<ApiError>(ApiError.Parsing(notification.value.cause, notification.value.json))

            }
        }
    }

}
