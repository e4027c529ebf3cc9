/*
 * Builds an InvitationResult from the roomId and userIds supplied at construction rather than from
 * the response. The result is returned in Either, with ApiError.Parsing for failures.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal class InviteUsersParser(
    private val roomId: Long,
    private val userIds: List<Long>
) : (Json) -> Either<ApiError, InvitationResult> {
    override fun invoke(json: Json): Either<ApiError, InvitationResult> {
        val either: Either<JsonNotParsed, InvitationResult> = try {
            // The JSON body is not read; the result echoes the request's room and user IDs. For
            // example, an empty userIds list yields an InvitationResult with no users.
            value(InvitationResult(roomId = roomId, userIds = userIds))
        } catch (parsed: ElementNotParsed) {
            error(JsonNotParsed(json.toString(), parsed.message ?: ""))
        } catch (e: Exception) {
            error(JsonNotParsed(json.toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
        }
        // Maps a failure to ApiError.Parsing, keeping the cause and JSON text.
        return when (either) {
            is Either.Failure -> Either.Failure(ApiError.Parsing(either.value.cause, either.value.json))
            is Either.Value -> either
        }
    }
}
