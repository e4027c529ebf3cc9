/*
 * Turns the REST API's room JSON into room, user, invitation, challenge, credit battle, suggestion
 * and chat models. Parsers reach one another through values such as ChallengeUserRef and
 * RoomChallengeRef, given to mapItems, mapItemsFromNullArray and orNull. Fields are read either
 * with plain readers (long, string, bool, date, int) or with nullLong, nullString, nullBool,
 * nullInt and orNull for optional ones. Enum fields go through valueOf, which throws
 * IllegalArgumentException for any name the enum lacks, and parseChatHistory throws
 * ElementNotParsed for an unknown type.
 */
package core

import common.ElementNotParsed
import common.Json
import common.bool
import common.date
import common.exists
import common.get
import common.int
import common.keys
import common.long
import common.mapItems
import common.mapItemsFromNullArray
import common.nullBool
import common.nullInt
import common.nullLong
import common.nullString
import common.string
import core.streaming.streaming.messages.ChatInMessage
import core.streaming.streaming.messages.ClearRoomChatMessage
import core.streaming.streaming.messages.CreditBattle
import core.streaming.streaming.messages.NotificationData
import core.streaming.streaming.messages.NotificationMessage
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomCreditBattleStatus
import core.streaming.streaming.messages.RoomInvitation
import core.streaming.streaming.messages.RoomInvitationStatus
import core.streaming.streaming.messages.RoomInvitationType
import core.streaming.streaming.messages.RoomUser
import core.streaming.streaming.messages.RoomVideo
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.User
import core.streaming.streaming.messages.UserCreditBattleStatus

// Room JSON. The REST answers use the field names of the streaming socket's models (core/streaming/streaming/messages),
// lists are bare arrays, and an optional field may be missing or null.

/** f of this value, or null when the key is missing or holds null. */
private fun <T> Json.orNull(f: Json.() -> T): T? = if (exists()) f() else null

/**
 * Only cover image and video, reserved, creditBattle, reservees, entriesPaid, scheduledAt and
 * freeChat use null readers or orNull. Invitations and challenges go through
 * mapItemsFromNullArray.
 */
internal fun Json.parseRoom(): RoomItem = RoomItem(
    id = this["id"].long,
    name = this["name"].string,
    viewers = this["viewers"].long,
    cover = RoomCover(this["cover"]["image"].nullString, this["cover"]["video"].orNull { parseRoomVideo() }),
    validUntil = this["validUntil"].date,
    status = this["status"].string,
    createdAt = this["createdAt"].date,
    owner = this["owner"].parseRoomUser(),
    shareUrl = this["shareUrl"].string,
    unlocked = this["unlocked"].bool,
    live = this["live"].bool,
    entryFee = this["entryFee"].long,
    reserved = this["reserved"].nullBool,
    invitations = this["invitations"].mapItemsFromNullArray(ParseInvitationRef),
    challenges = this["challenges"].mapItemsFromNullArray(RoomChallengeRef),
    hasValidInvitations = this["hasValidInvitations"].bool,
    creditBattle = this["creditBattle"].orNull { parseCreditBattle() },
    reservees = this["reservees"].nullLong,
    entriesPaid = this["entriesPaid"].nullLong,
    scheduledAt = this["scheduledAt"].orNull { date },
    freeChat = this["freeChat"].nullBool
)

/**
 * Maps each element of the bare array body with ParseRoomRef.
 */
internal fun Json.parseRoomList(): List<RoomItem> = mapItems(ParseRoomRef)

/**
 * Both ids are read as longs from the roomId and userId keys.
 */
internal fun Json.parseRoomCreationResult(): RoomCreationResult = RoomCreationResult(this["roomId"].long, this["userId"].long)

/**
 * Positional: id, username and role are read with plain readers; isFollowing, isLive and image use
 * the null readers. withFollowed later edits isFollowing on a room owner.
 */
internal fun Json.parseRoomUser(): RoomUser = RoomUser(
    this["id"].long, this["username"].string, this["role"].string,
    this["isFollowing"].nullBool, this["isLive"].nullBool, this["image"].nullString
)

/** cookies: a list of objects of strings, e.g. [{"name": "k", "value": "v"}]. */
internal fun Json.parseRoomVideo(): RoomVideo = RoomVideo(
    this["url"].nullString,
    this["cookies"].orNull { mapItems { cookie -> cookie.keys.associateWith { cookie[it].string } } },
    this["isConverted"].nullBool,
    this["isDeleted"].nullBool
)

/**
 * status and type must be the exact, case-sensitive names of RoomInvitationStatus and
 * RoomInvitationType constants, or valueOf throws.
 */
internal fun Json.parseInvitation(): RoomInvitation = RoomInvitation(
    this["id"].long, this["user"].parseRoomUser(),
    RoomInvitationStatus.valueOf(this["status"].string), RoomInvitationType.valueOf(this["type"].string)
)

/**
 * The three counters are ints; start, end and video are read only when their keys exist, and the
 * user is read by ChallengeUserRef.
 */
internal fun Json.parseRoomChallenge(): RoomChallenge = RoomChallenge(
    this["id"].long, this["name"].string, RoomChallengeStatus.valueOf(this["status"].string),
    this["goalClaps"].int, this["claps"].int, this["credits"].int,
    this["startedAt"].orNull { date }, this["endsAt"].orNull { date },
    ChallengeUserRef(this["user"]), this["video"].orNull { parseRoomVideo() }
)

/**
 * status is optional, but when present it must be an exact UserCreditBattleStatus name.
 */
internal fun Json.parseChallengeUser(): User = User(
    this["id"].long, this["username"].string, this["image"].nullString, this["credits"].nullInt,
    this["status"].orNull { UserCreditBattleStatus.valueOf(string) }
)

/**
 * status must name a RoomCreditBattleStatus constant; goal, times and video are optional, and
 * attendees are read as users through mapItemsFromNullArray.
 */
internal fun Json.parseCreditBattle(): CreditBattle = CreditBattle(
    this["id"].long, this["roomId"].long, RoomCreditBattleStatus.valueOf(this["status"].string),
    this["goal"].nullInt, this["startedAt"].orNull { date }, this["endsAt"].orNull { date },
    this["attendees"].mapItemsFromNullArray(ChallengeUserRef), this["video"].orNull { parseRoomVideo() }
)

/**
 * All five fields, including both dates, are read with plain readers.
 */
internal fun Json.parseChallengeSuggestion(): ChallengeSuggestion = ChallengeSuggestion(
    this["id"].long, this["name"].string, this["enabled"].bool, this["createdAt"].date, this["updatedAt"].date
)

/**
 * Maps each element of the bare array body with ChallengeSuggestionRef.
 */
internal fun Json.parseChallengeSuggestions(): List<ChallengeSuggestion> = mapItems(ChallengeSuggestionRef)

/** One entry of a room's chat as the streaming socket sends it: a message, a notification or a clearChat. */
internal fun Json.parseChatHistory(): StreamingMessageIn = when (val type = this["type"].string) {
    "message" -> ChatInMessage(message = this["message"].string, sender = ChallengeUserRef(this["sender"]))
    "notification" -> NotificationMessage(notificationType = this["notificationType"].string, data = this["data"].orNull {
        // The explicit import makes this the streaming messages NotificationData, not the title
        // and body class of package core. All six of its fields are optional, and a missing data
        // object leaves data null.
        NotificationData(
            this["amount"].nullLong, this["enabled"].nullBool, this["user"].orNull(ChallengeUserRef),
            this["receiver"].orNull(ChallengeUserRef), this["connectionId"].nullString, this["challenge"].orNull(RoomChallengeRef)
        )
    })
    "clearChat" -> ClearRoomChatMessage()
    else -> throw ElementNotParsed("Failed to parse key 'type', actual value: $type")
}

/**
 * Maps each chat entry of the bare array with ChatHistoryItemRef.
 */
internal fun Json.parseChatHistoryList(): List<StreamingMessageIn> = mapItems(ChatHistoryItemRef)
