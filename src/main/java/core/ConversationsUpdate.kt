/*
 * Reduces each ConversationMsg and builds the conversation requests and parsers. conversationsList
 * is one State. conversationDetails and sendConversationMessage are maps keyed by UserId, and a
 * missing entry starts from State.Null. A successful send emits the messages from ResetAfterSend;
 * ResetSendConversationMessage removes that user's send state. RemoveConversationDetails drops
 * every loaded conversation at once. The item and message parsers return null instead of throwing,
 * and the list requests drop those entries.
 */
package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.Json
import common.Timestamp
import common.State
import common.array
import common.bool
import common.date
import common.get
import common.io
import common.ios
import common.jsonBody
import common.load
import common.loadData
import common.loadDataFinished
import common.loadFinished
import common.loadMore
import common.loadMoreFinished
import common.noIo
import common.nullLong
import common.refreshData
import common.refreshFinished
import common.string
import effects.runHttp
import okhttp3.Response

/**
 * Both lists page backwards in time: conversations by the last one's time in ms, the messages of
 * one conversation by the last message's time in seconds. A sent message reloads its conversation.
 */
fun AppState.updateConversations(
    http: (Http) -> Either<HttpError, Response>,
    m: ConversationMsg
): Pair<AppState, IO<Msg>> = when (m) {
    is ConversationMsg.LoadConversations -> withToken { token ->
        conversationsList.loadData(AcceptAnyLoad, getConversations(http, 0, CONVERSATIONS_LIMIT, token, ConversationMsg::ConversationsLoaded))
            .let { (s, io) -> copy(conversationsList = s) to io }
    }
    is ConversationMsg.ConversationsLoaded -> copy(
        conversationsList = conversationsList.loadDataFinished(m.result, IsFullPage, LastItemMillis)
    ) to noIo
    is ConversationMsg.RefreshConversations -> withToken { token ->
        conversationsList.refreshData(getConversations(http, 0, CONVERSATIONS_LIMIT, token, ConversationMsg::ConversationsRefreshed))
            .let { (s, io) -> copy(conversationsList = s) to io }
    }
    is ConversationMsg.ConversationsRefreshed -> copy(
        conversationsList = conversationsList.refreshFinished(IsFullPageLater, LastItemMillisLater, m.result)
    ) to noIo
    is ConversationMsg.LoadMoreConversations -> withToken { token ->
        conversationsList.loadMore(LoadMoreConversations(http, token)).let { (s, io) -> copy(conversationsList = s) to io }
    }
    is ConversationMsg.MoreConversationsLoaded -> copy(
        conversationsList = conversationsList.loadMoreFinished(m.result, IsFullPageNext, LastItemMillis, MergeConversationLists)
    ) to noIo
    is ConversationMsg.SendConversationMessage -> withToken { token ->
        (sendConversationMessage[m.userId] ?: State.Null)
            .load(AcceptAnyBundle, sendConversationMessage(http, m.userId, m.text, token, ConversationSentMapper(m)))
            .let { (s, io) -> copy(sendConversationMessage = sendConversationMessage + (m.userId to s)) to io }
    }
    is ConversationMsg.ConversationMessageSent -> copy(
        sendConversationMessage = sendConversationMessage +
            (m.userId to (sendConversationMessage[m.userId] ?: State.Null).loadFinished(m.result))
    ) to if (m.result is Either.Value) ios(ResetAfterSend(m)) else noIo
    is ConversationMsg.ResetSendConversationMessage -> copy(sendConversationMessage = sendConversationMessage - m.userId) to noIo
    is ConversationMsg.LoadConversationDetail -> withToken { token ->
        (conversationDetails[m.userId] ?: State.Null)
            .loadData(IsDetailLoaded(this, m), getConversationDetail(http, m.userId, 0, MESSAGE_LIMIT, token, ConversationDetailResult(m)))
            .let { (s, io) -> copy(conversationDetails = conversationDetails + (m.userId to s)) to io }
    }
    is ConversationMsg.ConversationDetailLoaded -> copy(
        conversationDetails = conversationDetails + (m.userId to
            (conversationDetails[m.userId] ?: State.Null).loadDataFinished(m.result, IsDetailPageFull, DetailTimestampSeconds))
    ) to noIo
    is ConversationMsg.LoadMoreConversationDetail -> withToken { token ->
        (conversationDetails[m.userId] ?: State.Null).loadMore(LoadMoreDetail(http, m, token))
            .let { (s, io) -> copy(conversationDetails = conversationDetails + (m.userId to s)) to io }
    }
    is ConversationMsg.MoreConversationDetailLoaded -> copy(
        conversationDetails = conversationDetails + (m.userId to (conversationDetails[m.userId] ?: State.Null)
            .loadMoreFinished(m.result, IsMoreDetailPageFull, MoreDetailTimestampSeconds, MergeDetailPages))
    ) to noIo
    is ConversationMsg.RemoveConversationDetails -> copy(conversationDetails = emptyMap()) to noIo
    is ConversationMsg.UpdateIsInConversationDetail -> copy(isInConversationDetail = m.userId) to noIo
}

/** Conversations whose last message is older than [before] (ms), newest first; 0 asks for the newest. */
fun getConversations(
    http: (Http) -> Either<HttpError, Response>, before: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, List<ConversationItem>>) -> Msg
) = getJson(http, "conversation", token, toMsg, "before" to before, "limit" to limit) {
    // Entries that map to null are dropped, so a page can hold fewer than limit items even when
    // older conversations exist.
    parse { array.mapNotNull(ParseConversationItemRef) }
}

/** The other user and the messages older than [before] (seconds), newest first; 0 asks for the newest. */
fun getConversationDetail(
    http: (Http) -> Either<HttpError, Response>, userId: UserId, before: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, Pair<ConversationUser, List<ConversationMessage>>>) -> Msg
) = getJson(http, "conversation/${userId.id}", token, toMsg, "before" to before, "limit" to limit) {
    // A bad "user" throws and fails the whole answer, because parseConversationUser does not
    // catch. A bad message is only dropped from the list.
    parse { this["user"].parseConversationUser() to this["messages"].array.mapNotNull(ParseConversationMessageRef) }
}

/**
 * The answer body is not parsed; a success reaches toMsg as Unit.
 */
fun sendConversationMessage(
    http: (Http) -> Either<HttpError, Response>, userId: UserId, text: String, token: Token,
    toMsg: (Either<ApiError, Unit>) -> Msg
): IO<Msg> = io {
    // The recipient is named only in the path; the body carries just the text.
    toMsg(Http.Post(server("conversation/${userId.id}/message"), headers(token), jsonBody(SendConversationMessageBody(text))).runHttp(http))
}

/** An item that does not parse is left out of the list instead of failing the page. */
fun Json.parseConversationItem(): ConversationItem? = runCatching {
    // runCatching also catches failures from the nested parseConversationUser, such as an unknown
    // userType. A conversation with a malformed user therefore becomes null and is left out.
    ConversationItem(
        ConversationId(this["id"].string),
        this["user"].parseConversationUser(),
        Timestamp(this["lastTimestamp"].date.time),
        this["lastMessageText"].string,
        this["read"].bool
    )
}.getOrNull()

/**
 * Works the same way as parseConversationItem: any missing or mistyped field, including "isMine",
 * yields null and drops the message.
 */
fun Json.parseConversationMessage(): ConversationMessage? = runCatching {
    ConversationMessage(
        ConversationId(this["id"].string),
        Timestamp(this["timestamp"].date.time),
        this["text"].string,
        this["isMine"].bool
    )
}.getOrNull()

/**
 * Throws on a missing required field. An unknown "userType" makes the enum's valueOf throw
 * IllegalArgumentException. "callTariff" is optional and read as a Long, unlike the publisher's
 * required int.
 */
fun Json.parseConversationUser() = ConversationUser(
    UserId(this["id"].string),
    this["username"].string,
    this["image"].string,
    UserType.valueOf(this["userType"].string),
    this["callTariff"].nullLong
)
