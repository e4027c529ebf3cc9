package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.appendData
import common.cleanLoad
import common.cleanLoadFinished
import common.io
import common.ios
import common.load
import common.loadData
import common.loadDataFinished
import common.loadFinished
import common.loadMore
import common.loadMoreFinished
import common.logE
import common.map
import common.noIo
import common.refreshData
import common.refreshFinished
import okhttp3.Response

/**
 * Requests set their field Loading (or mark the loaded data as updating) and answer with their
 * result message, which stores the outcome and sends the follow-ups its pieces name. Of the
 * identical page checks, counts and follow-ups one copy serves each purpose: IsFullRoomList and
 * RoomListCount for the room list, IsFullChatHistory for the chat, GetRoomFromInvitation for both
 * invitation changes.
 */
fun AppState.updateRooms(
    http: (Http) -> Either<HttpError, Response>,
    m: RoomsMsg,
    app: App
): Pair<AppState, IO<Msg>> = when (m) {
    is RoomsMsg.LoadAllRooms -> withToken { token ->
        roomList.loadData({ true }, getActiveRooms(http, 0, 30, token, m.filter, RoomsMsg::AllRoomsLoaded))
            .let { (s, io) -> copy(roomList = s) to io }
    }
    is RoomsMsg.AllRoomsLoaded -> copy(roomList = roomList.loadDataFinished(m.result, IsFullRoomList, RoomListCount)) to noIo
    is RoomsMsg.RefreshRooms -> withToken { token ->
        (roomList as? State.Value)?.let { list ->
            roomList.refreshData(getActiveRooms(http, 0, 30, token, list.value.dataBundle.data.filter, RoomsMsg::RoomsRefreshed))
                .let { (s, io) -> copy(roomList = s) to io }
        } ?: (this to noIo)
    }
    is RoomsMsg.RoomsRefreshed -> copy(roomList = roomList.refreshFinished(IsFullRoomList, RoomListCount, m.result)) to noIo
    is RoomsMsg.LoadMoreAllRooms -> withToken { token ->
        roomList.loadMore(UpdateRoomsMoreLoader(http, token)).let { (s, io) -> copy(roomList = s) to io }
    }
    is RoomsMsg.MoreRoomsLoaded ->
        copy(roomList = roomList.loadMoreFinished(m.result, IsFullRoomList, RoomListCount, RoomListMerge)) to noIo

    is RoomsMsg.UpdateRoomDraft -> copy(roomDraft = m.draft) to noIo
    is RoomsMsg.ClearDraft -> copy(roomDraft = RoomDraft()) to noIo
    is RoomsMsg.CreateRoom -> withToken { token ->
        roomCreation.cleanLoad(createRoom(http, m.draft, token, RoomsMsg::RoomCreated)).let { (s, io) -> copy(roomCreation = s) to io }
    }
    is RoomsMsg.RoomCreated ->
        copy(roomCreation = cleanLoadFinished(m.result)) to if (m.result is Either.Value) ios(InitialRoomsMsgs) else noIo

    is RoomsMsg.GetMyRoom -> withToken { token ->
        myRoom.load({ true }, getMyRoom(http, token, RoomsMsg::MyRoomGot)).let { (s, io) -> copy(myRoom = s) to io }
    }
    is RoomsMsg.MyRoomGot -> copy(myRoom = myRoom.loadFinished(m.result)) to noIo
    is RoomsMsg.ResetMyRoomState -> copy(myRoom = State.Null) to noIo
    is RoomsMsg.GetUsersRoom -> withToken { token ->
        usersRoom.load({ true }, getUsersRoom(http, m.userId, token, RoomsMsg::UsersRoomGot)).let { (s, io) -> copy(usersRoom = s) to io }
    }
    is RoomsMsg.UsersRoomGot -> copy(usersRoom = usersRoom.loadFinished(m.result)) to noIo

    is RoomsMsg.DownloadCover ->
        downloadedCover.load({ true }, downloadCover(http, m.context, m.room, RoomsMsg::CoverDownloaded))
            .let { (s, io) -> copy(downloadedCover = s) to io }
    // The share dialog handles one download: it binds until the state is back to Null.
    is RoomsMsg.CoverDownloaded -> copy(downloadedCover = downloadedCover.loadFinished(m.result)) to io(CoverResetMsg)
    is RoomsMsg.CoverReset -> copy(downloadedCover = State.Null) to noIo

    is RoomsMsg.GetRoom -> withToken { token ->
        (roomDetails[m.roomId] ?: State.Null).load({ true }, getRoom(http, m.roomId, token, RoomGotMapper(m)))
            .let { (s, io) -> copy(roomDetails = roomDetails + (m.roomId to s)) to io }
    }
    is RoomsMsg.RoomGot -> copy(roomDetails = roomDetails + (m.roomId to (roomDetails[m.roomId] ?: State.Null).loadFinished(m.result))) to
        when (val r = m.result) { is Either.Value -> io(UpdateRoomInAListFactory(r.value)); is Either.Failure -> noIo }
    is RoomsMsg.UpdateRoomInAList -> copy(roomList = roomList.map { list ->
        list.copy(dataBundle = list.dataBundle.copy(data = list.dataBundle.data.let { rooms ->
            rooms.copy(list = rooms.list.map { if (it.id == m.room.id) m.room else it })
        }))
    }) to noIo
    is RoomsMsg.ResetSpecificRoom -> copy(roomDetails = roomDetails - m.roomId) to noIo

    is RoomsMsg.DeleteRoom -> withToken { token ->
        deleteRoom.load({ true }, deleteRoom(http, m.roomId, token, RoomsMsg::RoomDeleted)).let { (s, io) -> copy(deleteRoom = s) to io }
    }
    is RoomsMsg.RoomDeleted ->
        copy(deleteRoom = deleteRoom.loadFinished(m.result)) to if (m.result is Either.Value) ios(ResetAndRefreshMsgs) else noIo
    is RoomsMsg.ResetRoomDeleted -> copy(deleteRoom = State.Null) to noIo
    is RoomsMsg.ClearRoomChat -> withToken { token ->
        clearRoomChat.load({ true }, clearRoomChat(http, m.roomId, token, RoomsMsg::RoomChatCleared))
            .let { (s, io) -> copy(clearRoomChat = s) to io }
    }
    is RoomsMsg.RoomChatCleared -> copy(clearRoomChat = clearRoomChat.loadFinished(m.result)) to noIo

    // No state holds this answer; the result is only logged.
    is RoomsMsg.RejectStreamRequest -> withToken { token ->
        this to rejectStreamRequest(http, m.roomId, token, RoomsMsg::StreamRequestRejected)
    }
    is RoomsMsg.StreamRequestRejected -> m.result.logE("Stream request rejected").let { this to noIo }

    is RoomsMsg.LoadChatHistory -> withToken { token ->
        roomChatHistory.loadData({ true }, getChatHistory(http, 0, 30, m.roomId, token, m.timestamp, RoomsMsg::ChatHistoryLoaded))
            .let { (s, io) -> copy(roomChatHistory = s) to io }
    }
    is RoomsMsg.ChatHistoryLoaded ->
        copy(roomChatHistory = roomChatHistory.loadDataFinished(m.result, IsFullChatHistory, ChatHistoryCount)) to noIo
    is RoomsMsg.LoadMoreChatHistory -> withToken { token ->
        roomChatHistory.loadMore(LoadMoreChatHistory(http, token)).let { (s, io) -> copy(roomChatHistory = s) to io }
    }
    is RoomsMsg.MoreChatHistoryLoaded -> copy(
        roomChatHistory = roomChatHistory.loadMoreFinished(m.result, IsFullChatHistory, ChatHistoryOffset, MergeChatHistory)
    ) to noIo
    // Live messages of the room's socket; MergeRoomMessage reads only the new list.
    is RoomsMsg.RoomMessageReceived ->
        copy(roomChatHistory = roomChatHistory.appendData(ChatHistoryWrapper(0, 0, listOf(m.message), 0), MergeRoomMessage(m))) to noIo

    is RoomsMsg.TipRoom -> withToken { token ->
        tipRoom.load({ true }, tipRoom(http, m, token, RoomsMsg::RoomTipped)).let { (s, io) -> copy(tipRoom = s) to io }
    }
    is RoomsMsg.RoomTipped -> copy(tipRoom = tipRoom.loadFinished(m.result)) to noIo

    is RoomsMsg.PayEntryFee -> withToken { token ->
        roomEntryFee.load({ true }, payEntryFee(http, m.roomId, token, EntryFeePayedMapper(m))).let { (s, io) -> copy(roomEntryFee = s) to io }
    }
    is RoomsMsg.EntryFeePayed ->
        copy(roomEntryFee = roomEntryFee.loadFinished(m.result)) to if (m.result is Either.Value) ios(ResetEntryFeeMsgs(m)) else noIo
    is RoomsMsg.ResetEntryFee -> copy(roomEntryFee = State.Null) to noIo

    is RoomsMsg.ReportRoom -> withToken { token ->
        roomReported.load({ true }, reportRoom(http, m.roomId, token, RoomsMsg::RoomReported)).let { (s, io) -> copy(roomReported = s) to io }
    }
    is RoomsMsg.RoomReported ->
        copy(roomReported = roomReported.loadFinished(m.result)) to if (m.result is Either.Value) ios(RefreshAfterReportReset) else noIo
    is RoomsMsg.RoomReportReset -> copy(roomReported = State.Null) to noIo

    is RoomsMsg.RevokeInvitation -> withToken { token ->
        revokeInvitation.load({ true }, revokeInvitation(http, m.roomId, m.userId, token, RoomsMsg::InvitationRevoked))
            .let { (s, io) -> copy(revokeInvitation = s) to io }
    }
    is RoomsMsg.InvitationRevoked -> copy(revokeInvitation = revokeInvitation.loadFinished(m.result)) to
        when (val r = m.result) { is Either.Value -> ios(GetRoomFromInvitation(r.value)); is Either.Failure -> noIo }
    is RoomsMsg.InviteUsers -> withToken { token ->
        usersInvitation.load({ true }, inviteUsers(http, m, token, RoomsMsg::UsersInvited)).let { (s, io) -> copy(usersInvitation = s) to io }
    }
    is RoomsMsg.UsersInvited -> copy(usersInvitation = usersInvitation.loadFinished(m.result)) to
        when (val r = m.result) { is Either.Value -> ios(GetRoomFromInvitation(r.value)); is Either.Failure -> noIo }
    is RoomsMsg.RejectCoStreamInvitation -> withToken { token ->
        rejectCoStreamInvitation.cleanLoad(answerCoStreamInvitation(http, m.roomId, "reject", token, RejectCoStreamInvitationParser, RoomsMsg::CoStreamInvitationRejected))
            .let { (s, io) -> copy(rejectCoStreamInvitation = s) to io }
    }
    is RoomsMsg.CoStreamInvitationRejected -> copy(rejectCoStreamInvitation = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.AcceptCoStreamInvitation -> withToken { token ->
        acceptCoStreamInvitation.cleanLoad(answerCoStreamInvitation(http, m.roomId, "accept", token, AcceptCoStreamInvitationParser(m.roomId), RoomsMsg::CoStreamInvitationAccepted))
            .let { (s, io) -> copy(acceptCoStreamInvitation = s) to io }
    }
    is RoomsMsg.CoStreamInvitationAccepted -> copy(acceptCoStreamInvitation = cleanLoadFinished(m.result)) to noIo

    is RoomsMsg.LoadChallengeSuggestions -> withToken { token ->
        roomChallengeSuggestions.load({ true }, getChallengeSuggestions(http, token, RoomsMsg::ChallengeSuggestionsLoaded))
            .let { (s, io) -> copy(roomChallengeSuggestions = s) to io }
    }
    is RoomsMsg.ChallengeSuggestionsLoaded -> copy(roomChallengeSuggestions = roomChallengeSuggestions.loadFinished(m.result)) to noIo
    is RoomsMsg.LoadChallenge -> withToken { token ->
        (roomChallenges[m.challengeId] ?: State.Null).load({ true }, getChallenge(http, m.challengeId, token, ChallengeLoadedMapper(m)))
            .let { (s, io) -> copy(roomChallenges = roomChallenges + (m.challengeId to s)) to io }
    }
    is RoomsMsg.ChallengeLoaded -> copy(roomChallenges = roomChallenges +
        (m.challengeId to (roomChallenges[m.challengeId] ?: State.Null).loadFinished(m.result))) to noIo
    is RoomsMsg.PostChallenge -> withToken { token ->
        roomChallengePost.cleanLoad(postChallenge(http, m, token, RoomsMsg::ChallengePosted)).let { (s, io) -> copy(roomChallengePost = s) to io }
    }
    is RoomsMsg.ChallengePosted -> copy(roomChallengePost = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.AcceptChallenge -> withToken { token ->
        roomChallengeAccept.cleanLoad(challengeAction(http, m.challengeId, "accept", token, AcceptChallengeParser, RoomsMsg::ChallengeAccepted))
            .let { (s, io) -> copy(roomChallengeAccept = s) to io }
    }
    is RoomsMsg.ChallengeAccepted -> copy(roomChallengeAccept = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.RejectChallenge -> withToken { token ->
        roomChallengeReject.cleanLoad(challengeAction(http, m.challengeId, "reject", token, RejectChallengeParser, RoomsMsg::ChallengeRejected))
            .let { (s, io) -> copy(roomChallengeReject = s) to io }
    }
    is RoomsMsg.ChallengeRejected -> copy(roomChallengeReject = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.CancelChallenge -> withToken { token ->
        roomChallengeCanceled.cleanLoad(challengeAction(http, m.challengeId, "cancel", token, CancelChallengeParser, RoomsMsg::ChallengeCanceled))
            .let { (s, io) -> copy(roomChallengeCanceled = s) to io }
    }
    is RoomsMsg.ChallengeCanceled -> copy(roomChallengeCanceled = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.ClapChallenge -> withToken { token ->
        roomChallengeClapped.cleanLoad(challengeAction(http, m.challengeId, "claps", token, ClapChallengeParser, RoomsMsg::ChallengeClapped, ClapChallengeBody(m.clapsAmount)))
            .let { (s, io) -> copy(roomChallengeClapped = s) to io }
    }
    is RoomsMsg.ChallengeClapped -> copy(roomChallengeClapped = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.DeleteChallenge -> withToken { token ->
        roomChallengeDeleted.cleanLoad(challengeAction(http, m.challengeId, null, token, DeleteChallengeParser, RoomsMsg::ChallengeDeleted))
            .let { (s, io) -> copy(roomChallengeDeleted = s) to io }
    }
    is RoomsMsg.ChallengeDeleted -> copy(roomChallengeDeleted = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.DeleteAllChallenges -> withToken { token ->
        allRoomChallengesDeleted.cleanLoad(deleteRoomChallenges(http, m.roomId, token, RoomsMsg::AllChallengesDeleted))
            .let { (s, io) -> copy(allRoomChallengesDeleted = s) to io }
    }
    is RoomsMsg.AllChallengesDeleted -> copy(allRoomChallengesDeleted = cleanLoadFinished(m.result)) to noIo

    is RoomsMsg.AcceptCreditBattle -> withToken { token ->
        roomCreditBattleAccepted.cleanLoad(creditBattleAction(http, m.battleId, "accept", token, AcceptCreditBattleParser, RoomsMsg::CreditBattleAccepted))
            .let { (s, io) -> copy(roomCreditBattleAccepted = s) to io }
    }
    is RoomsMsg.CreditBattleAccepted -> copy(roomCreditBattleAccepted = cleanLoadFinished(m.result)) to noIo
    is RoomsMsg.CancelCreditBattle -> withToken { token ->
        roomCreditBattleCanceled.cleanLoad(creditBattleAction(http, m.battleId, "cancel", token, CancelCreditBattleParser, RoomsMsg::CreditBattleCanceled))
            .let { (s, io) -> copy(roomCreditBattleCanceled = s) to io }
    }
    is RoomsMsg.CreditBattleCanceled -> copy(roomCreditBattleCanceled = cleanLoadFinished(m.result)) to noIo
}
