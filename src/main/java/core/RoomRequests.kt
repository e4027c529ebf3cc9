/*
 * Builds the room, chat, invitation, challenge and credit battle requests that updateRooms sends.
 * Every function but downloadCover returns an IO built by call, which runs the request through
 * runHttp with the given parser and hands the Either to toMsg. post and delete put server(path)
 * and headers(token) on the request, and post also sends a JSON body. downloadCover fetches the
 * cover bytes itself, without the token headers, and stores them in the app's cache.
 */
package core

import android.content.Context
import androidx.core.content.FileProvider
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.Json
import common.io
import common.jsonBody
import effects.runHttp
import effects.runRawHttp
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response
import java.io.File

// Requests of RoomsMsg. Nothing is sent until the returned IO runs; the outcome, read by the job's parser, is
// wrapped by the caller's message lambda.

private fun <V : Any> call(http: (Http) -> Either<HttpError, Response>, request: Http, parser: (Json) -> Either<ApiError, V>, toMsg: (Either<ApiError, V>) -> Msg): IO<Msg> =
    io { toMsg(request.runHttp(http, parser)) }

/**
 * The default body ReportBodyEmpty serves payEntryFee, reportRoom, answerCoStreamInvitation,
 * creditBattleAction, and challengeAction when it is given no body.
 */
private fun post(path: String, token: Token, body: (common.JsonBuilder) -> Unit = ReportBodyEmpty) = Http.Post(server(path), headers(token), jsonBody(body))

/**
 * Sends no body; deleteRoom, clearRoomChat, revokeInvitation, deleteRoomChallenges, and
 * challengeAction with a null action use it.
 */
private fun delete(path: String, token: Token) = Http.Delete(server(path), headers(token))

/** The rooms active at filter.timestamp, of owners of filter.gender, the room of filter.userId first. */
fun getActiveRooms(http: (Http) -> Either<HttpError, Response>, offset: Long, limit: Int, token: Token, filter: RoomListFilter, toMsg: (Either<ApiError, RoomListWrapper>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("rooms?offset=$offset&limit=$limit&timestamp=${filter.timestamp}&gender=${filter.gender}" +
        (filter.userId?.let { "&userId=$it" } ?: "")), headers(token)), ActiveRoomsParser(filter), toMsg)

/**
 * Sends the draft as CreateRoomBody; a success makes updateRooms send InitialRoomsMsgs.
 */
fun createRoom(http: (Http) -> Either<HttpError, Response>, draft: RoomDraft, token: Token, toMsg: (Either<ApiError, RoomCreationResult>) -> Msg): IO<Msg> =
    call(http, post("rooms", token, CreateRoomBody(draft)), CreateRoomParser, toMsg)

/**
 * GET rooms/my with the token's headers, read by MyRoomParser.
 */
fun getMyRoom(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, RoomItem>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("rooms/my"), headers(token)), MyRoomParser, toMsg)

/**
 * GET rooms/user/{userId}; updateRooms keeps the result in usersRoom.
 */
fun getUsersRoom(http: (Http) -> Either<HttpError, Response>, userId: Long, token: Token, toMsg: (Either<ApiError, RoomItem>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("rooms/user/$userId"), headers(token)), UsersRoomParser, toMsg)

/**
 * GET rooms/{roomId}; updateRooms stores it in roomDetails under that id and, on success, also
 * puts it in place of the room with the same id in roomList.
 */
fun getRoom(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, RoomItem>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("rooms/$roomId"), headers(token)), RoomParser, toMsg)

/**
 * DELETE rooms/{roomId}; a success makes updateRooms send ResetAndRefreshMsgs.
 */
fun deleteRoom(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, delete("rooms/$roomId", token), DeleteRoomParser, toMsg)

/**
 * DELETE rooms/{roomId}/chat; updateRooms keeps the result in clearRoomChat.
 */
fun clearRoomChat(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, delete("rooms/$roomId/chat", token), ClearRoomChatParser, toMsg)

/**
 * The room id goes in the body, not the path; updateRooms only logs the answer.
 */
fun rejectStreamRequest(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, post("rooms/stream-requests/reject", token, RejectStreamRequestBody(roomId)), RejectStreamRequestParser, toMsg)

/** The page of the room's chat before timestamp at offset (counted from the newest), oldest first. */
fun getChatHistory(http: (Http) -> Either<HttpError, Response>, offset: Long, limit: Int, roomId: Long, token: Token, timestamp: Long, toMsg: (Either<ApiError, ChatHistoryWrapper>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("rooms/$roomId/chat?timestamp=$timestamp&offset=$offset&limit=$limit"), headers(token)),
        ChatHistoryParser(timestamp, offset, roomId), toMsg)

/**
 * The amount and userId go in the body, the room id in the path.
 */
fun tipRoom(http: (Http) -> Either<HttpError, Response>, m: RoomsMsg.TipRoom, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, post("rooms/${m.roomId}/tips", token, TipRoomBody(m.amount, m.userId)), TipRoomParser, toMsg)

/**
 * POSTs the default empty body; the parser built with roomId yields a Long.
 */
fun payEntryFee(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, Long>) -> Msg): IO<Msg> =
    call(http, post("rooms/$roomId/entry-fee", token), PayEntryFeeParser(roomId), toMsg)

/**
 * POSTs the default empty body; a success makes updateRooms send RefreshAfterReportReset.
 */
fun reportRoom(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, post("rooms/$roomId/report", token), ReportRoomParser, toMsg)

/**
 * Deletes one user's invitation; the parser gets both ids, and a success hands its
 * InvitationResult to GetRoomFromInvitation in updateRooms.
 */
fun revokeInvitation(http: (Http) -> Either<HttpError, Response>, roomId: Long, userId: Long, token: Token, toMsg: (Either<ApiError, InvitationResult>) -> Msg): IO<Msg> =
    call(http, delete("rooms/$roomId/invitations/$userId", token), RevokeInvitationParser(roomId, userId), toMsg)

/**
 * Sends all userIds and the creditBattleGoal in one body, and follows the same InvitationResult
 * path as revokeInvitation.
 */
fun inviteUsers(http: (Http) -> Either<HttpError, Response>, m: RoomsMsg.InviteUsers, token: Token, toMsg: (Either<ApiError, InvitationResult>) -> Msg): IO<Msg> =
    call(http, post("rooms/${m.roomId}/invitations", token, InviteUsersBodyBuilder(m.userIds, m.creditBattleGoal)), InviteUsersParser(m.roomId, m.userIds), toMsg)

/** Answers the own invitation to co-stream in a room: answer is accept or reject. */
fun <V : Any> answerCoStreamInvitation(http: (Http) -> Either<HttpError, Response>, roomId: Long, answer: String, token: Token, parser: (Json) -> Either<ApiError, V>, toMsg: (Either<ApiError, V>) -> Msg): IO<Msg> =
    call(http, post("rooms/$roomId/invitation/$answer", token), parser, toMsg)

/**
 * GET challenges/suggestions, read by ChallengeSuggestionsParser.
 */
fun getChallengeSuggestions(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, List<ChallengeSuggestion>>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("challenges/suggestions"), headers(token)), ChallengeSuggestionsParser, toMsg)

/**
 * GET challenges/{challengeId}; updateRooms keeps the result in roomChallenges under that id.
 */
fun getChallenge(http: (Http) -> Either<HttpError, Response>, challengeId: Long, token: Token, toMsg: (Either<ApiError, core.streaming.streaming.messages.RoomChallenge>) -> Msg): IO<Msg> =
    call(http, Http.Get(server("challenges/$challengeId"), headers(token)), ChallengeParser, toMsg)

/**
 * POSTs the selected challenge name and value; the answer carries no value.
 */
fun postChallenge(http: (Http) -> Either<HttpError, Response>, m: RoomsMsg.PostChallenge, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, post("rooms/${m.roomId}/challenges", token, PostChallengeBody(m.selectedChallengeName, m.challengeValue)), PostChallengeParser, toMsg)

/** accept, reject, cancel (POST challenges/{id}/action) or claps with a body; a null action deletes the challenge. */
fun challengeAction(http: (Http) -> Either<HttpError, Response>, challengeId: Long, action: String?, token: Token, parser: (Json) -> Either<ApiError, Unit>, toMsg: (Either<ApiError, Unit>) -> Msg, body: (common.JsonBuilder) -> Unit = ReportBodyEmpty): IO<Msg> =
    call(http, if (action == null) delete("challenges/$challengeId", token) else post("challenges/$challengeId/$action", token, body), parser, toMsg)

/**
 * DELETE rooms/{roomId}/challenges, one request for all of the room's challenges.
 */
fun deleteRoomChallenges(http: (Http) -> Either<HttpError, Response>, roomId: Long, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, delete("rooms/$roomId/challenges", token), DeleteRoomChallengesParser, toMsg)

/** accept or cancel a credit battle. */
fun creditBattleAction(http: (Http) -> Either<HttpError, Response>, battleId: Long, action: String, token: Token, parser: (Json) -> Either<ApiError, Unit>, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    call(http, post("battles/$battleId/$action", token), parser, toMsg)

/**
 * Downloads the room's cover (its video, else its image) into the app's cache, from where the
 * FileProvider (authority <package>.provider, res/xml/file_paths.xml) hands it on to a share sheet.
 */
fun downloadCover(http: (Http) -> Either<HttpError, Response>, context: Context, room: RoomItem, toMsg: (Either<ApiError, DownloadedCover>) -> Msg): IO<Msg> =
    io {
        val url = (room.cover.video?.url ?: room.cover.image)?.toHttpUrlOrNull()
        // This GET carries no token headers. With no usable url, no request is made and the result
        // is a ConnectionProblem naming the room.
        val response: Either<ApiError, Response> = url?.let { Http.Get(it).runRawHttp(http) }
            ?: Either.Failure(ApiError.Http(HttpError.ConnectionProblem("Room ${room.id} has no cover")))
        // A failed download is passed on unchanged.
        toMsg(when (val r = response) {
            is Either.Failure -> r
            is Either.Value -> try {
                // Builds covers/room-<id>-<last url path segment> in the cache, creating the
                // folder when needed; e.g. room 42 with a url ending in /media/cover.mp4 gives
                // covers/room-42-cover.mp4. A later download of the same url rewrites that file,
                // and url is not null here because a null url led to a Failure above.
                val file = File(File(context.cacheDir, "covers").apply { mkdirs() }, "room-${room.id}-${url!!.pathSegments.last()}")
                // Copies the body stream into the file; use closes both streams even when copying
                // fails, and a missing body throws, which is caught below.
                r.value.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                // getUriForFile throws IllegalArgumentException when the authority or the file's
                // folder is not set up for the FileProvider; the catch below turns that into a
                // Failure.
                Either.Value(DownloadedCover(FileProvider.getUriForFile(context, context.packageName + ".provider", file), room))
            } catch (e: Exception) {
                // Any exception while writing or sharing becomes a ConnectionProblem carrying the
                // exception class and message, so toMsg still gets a result.
                Either.Failure(ApiError.Http(HttpError.ConnectionProblem("${e.javaClass}: ${e.message}")))
            }
        })
    }
