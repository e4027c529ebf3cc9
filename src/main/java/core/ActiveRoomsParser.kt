/*
 * Turns a room-list JSON response into a RoomListWrapper that carries the caller's filter. The
 * result is Either.Value on success, or Either.Failure holding ApiError.Parsing with the cause and
 * the raw JSON text.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal class ActiveRoomsParser(private val filter: RoomListFilter) : (Json) -> Either<ApiError, RoomListWrapper> {
    override fun invoke(json: Json): Either<ApiError, RoomListWrapper> {
        // Any exception thrown by parseRoomList is caught here, whether ElementNotParsed or any
        // other kind. The JSON's toString() is kept for diagnosis.
        val either: Either<JsonNotParsed, RoomListWrapper> = try {
            value(RoomListWrapper(filter, json.parseRoomList()))
        } catch (parsed: ElementNotParsed) {
            // If the exception message is null, the cause becomes an empty string.
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Converts JsonNotParsed into ApiError.Parsing (cause first, then json) and returns
        // success unchanged.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
