/*
 * Defines the closed set of room-related messages as nested subtypes of one sealed class extending
 * Msg. Most actions come in pairs: a request type that carries the ids or inputs it needs, and a
 * completion type that wraps an Either of ApiError or the success value. Object variants carry no
 * data and act as single signals such as refresh or reset. Data class variants compare by their
 * fields, so two requests with equal arguments are equal values.
 */
package core

import android.content.Context
import common.Either
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.StreamingMessageIn

/**
 * Every subtype is nested in this class, so a when over RoomsMsg with no else branch fails to
 * compile until each variant is handled; adding a message means updating each such when.
 */
sealed class RoomsMsg : Msg() {
    object RefreshRooms : RoomsMsg()

    /**
     * The filter travels only in this request; AllRoomsLoaded carries just the result, so the
     * filter that produced a list cannot be read from the reply itself.
     */
    data class LoadAllRooms(val filter: RoomListFilter) : RoomsMsg()
    data class AllRoomsLoaded(val result: Either<ApiError, RoomListWrapper>) : RoomsMsg()

    /**
     * Carries neither a filter nor a page position, so the message alone does not say which list
     * or page to continue.
     */
    object LoadMoreAllRooms : RoomsMsg()

    data class RoomsRefreshed(val result: Either<ApiError, RoomListWrapper>) : RoomsMsg()
    data class MoreRoomsLoaded(val result: Either<ApiError, RoomListWrapper>) : RoomsMsg()

    data class UpdateRoomDraft(val draft: RoomDraft) : RoomsMsg()
    object ClearDraft : RoomsMsg()
    data class CreateRoom(val draft: RoomDraft) : RoomsMsg()
    data class RoomCreated(val result: Either<ApiError, RoomCreationResult>) : RoomsMsg()

    object GetMyRoom : RoomsMsg()
    data class MyRoomGot(val result: Either<ApiError, RoomItem>) : RoomsMsg()
    data class GetUsersRoom(val userId: Long) : RoomsMsg()
    data class UsersRoomGot(val result: Either<ApiError, RoomItem>) : RoomsMsg()
    object ResetMyRoomState : RoomsMsg()

    /**
     * Being a data class, its equals, hashCode and toString include the Android Context as well as
     * the room.
     */
    data class DownloadCover(val context: Context, val room: RoomItem) : RoomsMsg()
    data class CoverDownloaded(val result: Either<ApiError, DownloadedCover>) : RoomsMsg()
    object CoverReset: RoomsMsg()

    data class GetRoom(val roomId: Long) : RoomsMsg()
    /**
     * Unlike MyRoomGot and UsersRoomGot, this reply repeats roomId, so even a Left failure can be
     * matched to the room that was requested.
     */
    data class RoomGot(val roomId: Long, val result: Either<ApiError, RoomItem>) : RoomsMsg()
    data class UpdateRoomInAList(val room: RoomItem) : RoomsMsg()
    data class ResetSpecificRoom(val roomId: Long) : RoomsMsg()

    data class DeleteRoom(val roomId: Long) : RoomsMsg()
    data class ClearRoomChat(val roomId: Long) : RoomsMsg()

    data class RoomDeleted(val result: Either<ApiError, Unit>) : RoomsMsg()
    data class RoomChatCleared(val result: Either<ApiError, Unit>) : RoomsMsg()
    object ResetRoomDeleted : RoomsMsg()

    data class RejectStreamRequest(val roomId: Long) : RoomsMsg()
    data class StreamRequestRejected(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class LoadChatHistory(val timestamp: Long, val roomId: Long) : RoomsMsg()
    data class ChatHistoryLoaded(val result: Either<ApiError, ChatHistoryWrapper>) : RoomsMsg()

    object LoadMoreChatHistory : RoomsMsg()
    data class MoreChatHistoryLoaded(val result: Either<ApiError, ChatHistoryWrapper>) : RoomsMsg()

    /**
     * Wraps an incoming streaming message with no Either, since it is not the reply to any request
     * defined here.
     */
    data class RoomMessageReceived(val message: StreamingMessageIn) : RoomsMsg()

    data class TipRoom(val roomId: Long, val userId: Long, val amount: Long) : RoomsMsg()
    data class RoomTipped(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class PayEntryFee(val roomId: Long) : RoomsMsg()
    /**
     * Keeps roomId beside the result, as RoomGot does, and succeeds with a Long value.
     */
    data class EntryFeePayed(val roomId: Long, val result: Either<ApiError, Long>) : RoomsMsg()
    object ResetEntryFee : RoomsMsg()

    data class ReportRoom(val roomId: Long) : RoomsMsg()
    data class RoomReported(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class RevokeInvitation(val roomId: Long, val userId: Long) : RoomsMsg()
    data class InvitationRevoked(val result: Either<ApiError, InvitationResult>) : RoomsMsg()

    data class RejectCoStreamInvitation(val roomId: Long) : RoomsMsg()
    data class CoStreamInvitationRejected(val result: Either<ApiError, Unit>) : RoomsMsg()

    /**
     * The type allows an empty or duplicated userIds list. A null creditBattleGoal is a distinct
     * value, so InviteUsers(1, [2], null) and InviteUsers(1, [2], 0) are not equal.
     */
    data class InviteUsers(val roomId: Long, val userIds: List<Long>, val creditBattleGoal: Int?) : RoomsMsg()
    data class UsersInvited(val result: Either<ApiError, InvitationResult>) : RoomsMsg()

    data class AcceptCoStreamInvitation(val roomId: Long) : RoomsMsg()
    data class CoStreamInvitationAccepted(val result: Either<ApiError, Long>) : RoomsMsg()

    object RoomReportReset : RoomsMsg()

    // challenges
    object LoadChallengeSuggestions : RoomsMsg()
    data class ChallengeSuggestionsLoaded(val result: Either<ApiError, List<ChallengeSuggestion>>) : RoomsMsg()

    data class LoadChallenge(val challengeId: Long) : RoomsMsg()
    /**
     * Repeats challengeId so a failed load can still be tied to its challenge.
     */
    data class ChallengeLoaded(val challengeId: Long, val result: Either<ApiError, RoomChallenge>) : RoomsMsg()

    /**
     * The challenge is named by a free string plus an Int value, not by an id; the type puts no
     * limit on either.
     */
    data class PostChallenge(val roomId: Long, val selectedChallengeName: String, val challengeValue: Int) : RoomsMsg()
    data class ChallengePosted(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class AcceptChallenge(val challengeId: Long) : RoomsMsg()
    data class ChallengeAccepted(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class RejectChallenge(val challengeId: Long) : RoomsMsg()
    data class ChallengeRejected(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class CancelChallenge(val challengeId: Long) : RoomsMsg()
    data class ChallengeCanceled(val result: Either<ApiError, Unit>) : RoomsMsg()

    // clap for a challenge
    data class ClapChallenge(val challengeId: Long, val clapsAmount: Int) : RoomsMsg()
    data class ChallengeClapped(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class DeleteChallenge(val challengeId: Long) : RoomsMsg()
    data class ChallengeDeleted(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class DeleteAllChallenges(val roomId: Long) : RoomsMsg()
    data class AllChallengesDeleted(val result: Either<ApiError, Unit>) : RoomsMsg()

    // credit battle
    data class AcceptCreditBattle(val battleId: Long) : RoomsMsg()
    data class CreditBattleAccepted(val result: Either<ApiError, Unit>) : RoomsMsg()

    data class CancelCreditBattle(val battleId: Long) : RoomsMsg()
    data class CreditBattleCanceled(val result: Either<ApiError, Unit>) : RoomsMsg()
}
