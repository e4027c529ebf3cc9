/*
 * Answers an invitation revocation response with an InvitationResult built from the constructor's
 * roomId and userId, not from the body.
 */
package core

import common.Either
import common.ElementNotParsed
import common.Json
import common.JsonNotParsed
import common.error
import common.value

internal class RevokeInvitationParser( private val roomId: Long,
	private val userId: Long,
): (Json) -> Either<ApiError, InvitationResult> {
	override fun invoke(p1: Json): Either<ApiError, InvitationResult> =
		when (val parsed: Either<JsonNotParsed, InvitationResult> = try {
            // Example: roomId 5 and userId 9 give InvitationResult(5, [9]), a single-element list.
            // Exceptions become ApiError.Parsing with the JSON text.
            value(InvitationResult(roomId, listOf(userId)))
		} catch (e: ElementNotParsed) {
		    error(JsonNotParsed(p1.toString(), e.message ?: ""))
		} catch (e: Exception) {
		    error(JsonNotParsed(p1.toString(), "Parsing failed with ${e::class.java}. ${e.message}"))
		}) {
			is Either.Failure -> Either.Failure(ApiError.Parsing(parsed.value.cause, parsed.value.json))
			is Either.Value -> parsed
		}
}
