// Stands in for the backend's live-room endpoints (core/RoomsMsg.kt, core/RoomRequests.kt): rooms, their entry fees,
// tips, reports, co-stream invitations, chat history, challenges and credit battles. Changes reach the room's socket
// through Streaming (update, tip, notifyRoom).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Date

private val livePresenters = setOf("PENDING", "ACCEPTED")

private fun JsonObject.ids(key: String): List<Long> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()
private fun JsonObject.addId(key: String, id: Long) = array(key).add(id)
private fun Account.spend(amount: Long) { if (credits < amount) fail(409, "Not enough credits"); credits -= amount }

private fun Call.room(): JsonObject = data.room(param("id").toLong()) ?: fail(404, "Room does not exist")
private fun Call.ownRoom(): JsonObject = room().also { if (it.long("ownerId") != me.id) fail(403, "Not your room") }
private fun Call.owner(room: JsonObject): Account = data.account(room.long("ownerId")!!)!!

/** The user of a room or invitation (RoomUser). */
private fun Call.roomUser(account: Account, live: Boolean? = null) = obj(
    "id" to account.id, "username" to account.username, "role" to account.userType, "image" to account.image, "isLive" to live,
    "isFollowing" to me.json["following"]?.takeIf { it.isJsonArray }?.asJsonArray?.any { it.asLong == account.id })

/** The room as the app reads it (RoomItem), for the caller. */
private fun Call.roomJson(room: JsonObject): JsonObject {
    val paid = room.ids("paidBy")
    val fee = room.long("entryFee") ?: 0
    val invitations = room.array("invitations")
    return obj(
        "id" to room["id"], "name" to room["name"], "viewers" to room["viewers"], "cover" to room["cover"],
        "validUntil" to room["validUntil"], "status" to room["status"], "createdAt" to room["createdAt"],
        "owner" to roomUser(owner(room), room["live"]?.asBoolean ?: false), "shareUrl" to room["shareUrl"],
        "unlocked" to (fee == 0L || room.long("ownerId") == me.id || me.id in paid), "live" to room["live"], "entryFee" to fee,
        // Reserved tells of a room scheduled ahead only: whether the caller paid for it.
        "reserved" to (me.id in paid).takeIf { room.str("scheduledAt")?.let(::parseDate)?.after(Date()) == true },
        "invitations" to invitations, "challenges" to room.array("challenges"),
        "hasValidInvitations" to invitations.objects().any { it.str("status") in livePresenters },
        "creditBattle" to room["creditBattle"], "reservees" to paid.size, "entriesPaid" to paid.size * fee,
        "scheduledAt" to room["scheduledAt"])
}

/** Adds to the room's takings (tips, entryFees, challenges) of all time and of the current session. */
private fun JsonObject.takings(key: String, amount: Long) {
    val stats = get("stats")?.asJsonObject ?: JsonObject().also { add("stats", it) }
    listOf("allTime", "session").forEach { period ->
        val item = stats[period]?.asJsonObject ?: obj("tips" to 0, "entryFees" to 0, "challenges" to 0).also { stats.add(period, it) }
        item.addProperty(key, (item.long(key) ?: 0) + amount)
    }
}

/** A notification of the room's socket, kept in its chat history too (holding content itself, so a challenge shows as it is now). */
private fun Call.notify(room: JsonObject, type: String, content: JsonObject) {
    room.array("chat").add(obj("type" to "notification", "notificationType" to type, "timestamp" to System.currentTimeMillis()).apply { add("data", content) })
    backend.streaming.notifyRoom(room["id"].asLong, type, content)
}

/** A note in the notification list of one user (JOIN_STREAM_INVITATION, …). */
private fun Call.tell(userId: Long, type: String, room: JsonObject) {
    data.notifications += obj("id" to data.nextId(data.notifications), "userId" to userId, "type" to type, "seen" to false,
        "timestamp" to date(), "fromUserId" to me.id, "additionalData" to obj("roomId" to room["id"], "roomName" to room["name"]))
}

private fun Call.invite(room: JsonObject, userIds: List<Long>) = userIds.forEach { id ->
    val user = data.account(id) ?: fail(404, "User $id does not exist")
    val invitations = room.array("invitations")
    if (invitations.objects().any { it["user"].asJsonObject.long("id") == id && it.str("status") in livePresenters }) return@forEach
    invitations.add(obj("id" to (data.rooms.flatMap { it.array("invitations").objects() }.maxOfOrNull { it["id"].asLong } ?: 0) + 1,
        "user" to roomUser(user), "status" to "PENDING", "type" to "STREAM"))
    room["creditBattle"]?.asJsonObject?.array("attendees")?.add(user.streamUser().apply { addProperty("status", "PENDING"); addProperty("credits", 0) })
    tell(id, "JOIN_STREAM_INVITATION", room)
}

private fun Call.battle(room: JsonObject, goal: Long?) {
    goal ?: return
    room.add("creditBattle", obj("id" to (data.rooms.mapNotNull { it["creditBattle"]?.asJsonObject?.long("id") }.maxOrNull() ?: 0) + 1,
        "roomId" to room["id"], "status" to "PENDING", "goal" to goal,
        "attendees" to listOf(me.streamUser().apply { addProperty("status", "READY"); addProperty("credits", 0) })))
}

/** A viewer's entry fee (PayEntryFee, or a viewer's join): once per user; the owner and free rooms cost nothing; 409 without enough credits. */
fun Data.payEntryFee(room: JsonObject, viewer: Account) {
    val fee = room.long("entryFee") ?: 0
    if (fee == 0L || room.long("ownerId") == viewer.id || viewer.id in room.ids("paidBy")) return
    val owner = account(room.long("ownerId")!!)!!
    viewer.spend(fee)
    owner.credits += fee
    order("ROOM_ENTRY", viewer, owner, fee)
    room.takings("entryFees", fee)
    room.addId("paidBy", viewer.id)
}

private fun Call.myInvitation(room: JsonObject): JsonObject = room.array("invitations").objects()
    .find { it["user"].asJsonObject.long("id") == me.id && it.str("status") == "PENDING" } ?: fail(404, "No invitation to this room")

private fun Call.challenge(): Pair<JsonObject, JsonObject> = data.rooms.firstNotNullOfOrNull { room ->
    room.array("challenges").objects().find { it["id"].asLong == param("id").toLong() }?.let { room to it }
} ?: fail(404, "Challenge does not exist")

/** The challenge's room owner may answer it, only while it is PENDING; the poster is refunded unless accepted. */
private fun Call.answer(status: String): Pair<JsonObject, JsonObject> = challenge().also { (room, challenge) ->
    if (room.long("ownerId") != me.id) fail(403, "Not your room")
    if (challenge.str("status") != "PENDING") fail(409, "Challenge is ${challenge.str("status")}")
    challenge.addProperty("status", status)
}

private fun refund(data: Data, challenge: JsonObject) =
    data.account(challenge["user"].asJsonObject.long("id")!!)!!.let { it.credits += challenge.long("credits")!! }

private fun Call.battleOf(): JsonObject = data.rooms.mapNotNull { it["creditBattle"]?.asJsonObject }
    .find { it.long("id") == param("id").toLong() } ?: fail(404, "Credit battle does not exist")

fun Routes.roomRoutes() {
    // LoadAllRooms, RefreshRooms, LoadMoreAllRooms: the rooms still valid at timestamp, of owners of gender (ALL: any),
    // not reported by the caller, the room of userId first, then the newest.
    get("rooms") {
        val at = query("timestamp")?.toLongOrNull() ?: System.currentTimeMillis()
        val gender = query("gender") ?: "ALL"
        val first = query("userId")?.toLongOrNull()
        data.rooms.filter { room ->
            parseDate(room.str("validUntil")!!).time > at && me.id !in room.ids("reportedBy") &&
                (gender == "ALL" || owner(room).json.str("gender") == gender)
        }.sortedWith(compareByDescending<JsonObject> { it.long("ownerId") == first }.thenByDescending { it.str("createdAt") })
            .page().map { roomJson(it) }
    }
    // CreateRoom (core/CreateRoomBody.kt): one room per publisher, valid for a day (or a day after its schedule).
    post("rooms") {
        if (me.userType != "PUBLISHER") fail(403, "Only publishers stream")
        if (data.rooms.any { it.long("ownerId") == me.id }) fail(409, "You have a room already")
        val id = data.nextId(data.rooms)
        val cover = body["cover"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val scheduled = body.long("scheduledAt")?.let(::Date)
        val room = obj("id" to id, "name" to string("title"), "ownerId" to me.id, "cover" to obj("image" to cover.str("image"),
            "video" to cover.str("video")?.let { obj("url" to it, "isConverted" to true, "isDeleted" to false) }),
            "validUntil" to date(Date((scheduled ?: Date()).time + 24 * 3600_000L)), "status" to "ACTIVE", "createdAt" to date(),
            "shareUrl" to "${Backend.base}/room/$id", "entryFee" to (body.long("entryFee") ?: 0), "live" to false, "viewers" to 0,
            "scheduledAt" to scheduled?.let(::date), "invitations" to JsonArray(), "challenges" to JsonArray(), "sessions" to JsonArray(), "chat" to JsonArray())
        data.rooms += room
        battle(room, body["battle"]?.takeIf { it.isJsonObject }?.asJsonObject?.long("goal"))
        invite(room, body.array("invitedUsers").map { it.asLong })
        obj("roomId" to id, "userId" to me.id)
    }
    // GetMyRoom, GetUsersRoom: 404 for a user without a room.
    get("rooms/my") { roomJson(data.rooms.find { it.long("ownerId") == me.id } ?: fail(404, "You have no room")) }
    get("rooms/user/{userId}") { roomJson(data.rooms.find { it.long("ownerId") == param("userId").toLong() } ?: fail(404, "No room")) }
    // GetRoom: 404 when the room does not exist (the stream screens close on it).
    get("rooms/{id}") { roomJson(room()) }
    // DeleteRoom: the owner's only.
    delete("rooms/{id}") { data.rooms.remove(ownRoom()); null }
    // ClearRoomChat: the history starts again empty.
    delete("rooms/{id}/chat") { ownRoom().add("chat", JsonArray()); null }
    // RejectStreamRequest {roomId}: the caller's STREAM_REQUEST notifications of that room go.
    post("rooms/stream-requests/reject") {
        val roomId = body.long("roomId") ?: fail(400, "Missing roomId")
        data.room(roomId) ?: fail(404, "Room does not exist")
        data.notifications.removeAll { it.long("userId") == me.id && it.str("type") == "STREAM_REQUEST" &&
            it["additionalData"]?.asJsonObject?.long("roomId") == roomId }
        null
    }
    // LoadChatHistory, LoadMoreChatHistory: the entries before timestamp, offset counted from the newest, a page in
    // order of time.
    get("rooms/{id}/chat") {
        val before = query("timestamp")?.toLongOrNull() ?: Long.MAX_VALUE
        room().array("chat").objects().filter { (it.long("timestamp") ?: 0) < before }.reversed().page().reversed()
    }
    // TipRoom {count, userId}: the credits go from the caller to the presenter; an active credit battle counts them.
    post("rooms/{id}/tips") {
        val room = room()
        val amount = body.long("count") ?: fail(400, "Missing count")
        val to = data.account(body.long("userId") ?: fail(400, "Missing userId")) ?: fail(404, "User does not exist")
        me.spend(amount)
        to.credits += amount
        data.order("ROOM_TIP", me, to, amount)
        room["creditBattle"]?.asJsonObject?.takeIf { it.str("status") == "ACTIVE" }?.array("attendees")?.objects()
            ?.find { it.long("id") == to.id }?.let { it.addProperty("credits", (it.long("credits") ?: 0) + amount) }
        room.array("chat").add(obj("type" to "notification", "notificationType" to "tip", "timestamp" to System.currentTimeMillis(),
            "data" to obj("amount" to amount, "user" to me.streamUser(), "receiver" to to.streamUser())))
        backend.streaming.tip(room["id"].asLong, me, to, amount)
        null
    }
    // PayEntryFee: the caller pays the room's entry fee (payEntryFee).
    post("rooms/{id}/entry-fee") { data.payEntryFee(room(), me); null }
    // ReportRoom: 403 when the caller reported it already; the room leaves the caller's list.
    post("rooms/{id}/report") {
        val room = room()
        if (me.id in room.ids("reportedBy")) fail(403, "Already reported")
        room.addId("reportedBy", me.id)
        null
    }
    // InviteUsers {userIds, battle?}: the owner invites users to co-stream, optionally to a credit battle.
    post("rooms/{id}/invitations") {
        val room = ownRoom()
        battle(room, body["battle"]?.takeIf { it.isJsonObject }?.asJsonObject?.long("goal"))
        invite(room, body.array("userIds").map { it.asLong })
        backend.streaming.update(room["id"].asLong)
        null
    }
    // RevokeInvitation: the owner withdraws a user's invitation.
    delete("rooms/{id}/invitations/{userId}") {
        val room = ownRoom()
        if (!room.array("invitations").removeAll { it.asJsonObject["user"].asJsonObject.long("id") == param("userId").toLong() }) fail(404, "No such invitation")
        backend.streaming.update(room["id"].asLong)
        null
    }
    // AcceptCoStreamInvitation, RejectCoStreamInvitation: the invited user answers; a rejection is told to the owner.
    post("rooms/{id}/invitation/accept") {
        val room = room()
        myInvitation(room).addProperty("status", "ACCEPTED")
        backend.streaming.update(room["id"].asLong)
        null
    }
    post("rooms/{id}/invitation/reject") {
        val room = room()
        myInvitation(room).addProperty("status", "REJECTED")
        tell(room.long("ownerId")!!, "JOIN_STREAM_INVITATION_REJECTED", room)
        backend.streaming.update(room["id"].asLong)
        null
    }
    // LoadChallengeSuggestions, LoadChallenge.
    get("challenges/suggestions") { data.challengeSuggestions.filter { it["enabled"].asBoolean } }
    get("challenges/{id}") { challenge().second }
    // PostChallenge {name, credits}: a viewer challenges the presenter; the credits are held until the answer.
    post("rooms/{id}/challenges") {
        val room = room()
        if (room.long("ownerId") == me.id) fail(403, "You cannot challenge yourself")
        val credits = body.long("credits") ?: fail(400, "Missing credits")
        me.spend(credits)
        val challenge = obj("id" to (data.rooms.flatMap { it.array("challenges").objects() }.maxOfOrNull { it["id"].asLong } ?: 0) + 1,
            "name" to string("name"), "status" to "PENDING", "goalClaps" to credits, "claps" to 0, "credits" to credits,
            "user" to me.streamUser())
        room.array("challenges").add(challenge)
        notify(room, "challenge", JsonObject().apply { add("challenge", challenge); add("user", me.streamUser()) })
        backend.streaming.update(room["id"].asLong)
        null
    }
    // AcceptChallenge: it runs for five minutes and the held credits go to the presenter.
    post("challenges/{id}/accept") {
        val (room, challenge) = answer("ACTIVE")
        challenge.addProperty("startedAt", date())
        challenge.addProperty("endsAt", date(Date(System.currentTimeMillis() + 5 * 60_000L)))
        owner(room).credits += challenge.long("credits")!!
        data.order("CHALLENGE", data.account(challenge["user"].asJsonObject.long("id")!!)!!, owner(room), challenge.long("credits")!!)
        room.takings("challenges", challenge.long("credits")!!)
        backend.streaming.update(room["id"].asLong)
        null
    }
    // RejectChallenge: CANCELED, refunded, and shown to the room as challengeRejected (the history's entry of the
    // challenge holds it already).
    post("challenges/{id}/reject") {
        val (room, challenge) = answer("CANCELED")
        refund(data, challenge)
        backend.streaming.notifyRoom(room["id"].asLong, "challengeRejected", obj("challenge" to challenge))
        backend.streaming.update(room["id"].asLong)
        null
    }
    // CancelChallenge: its poster or the presenter ends it; a pending one is refunded.
    post("challenges/{id}/cancel") {
        val (room, challenge) = challenge()
        if (me.id != room.long("ownerId") && me.id != challenge["user"].asJsonObject.long("id")) fail(403, "Not your challenge")
        if (challenge.str("status") == "PENDING") refund(data, challenge)
        else if (challenge.str("status") != "ACTIVE") fail(409, "Challenge is ${challenge.str("status")}")
        challenge.addProperty("status", "CANCELED")
        backend.streaming.update(room["id"].asLong)
        null
    }
    // ClapChallenge {amount}: spends the caller's claps (acquired first).
    post("challenges/{id}/claps") {
        val (room, challenge) = challenge()
        if (challenge.str("status") != "ACTIVE") fail(409, "Challenge is ${challenge.str("status")}")
        var amount = body.long("amount") ?: fail(400, "Missing amount")
        val acquired = me.json.long("acquiredClapsCount") ?: 0
        val purchased = me.json.long("purchasedClapsCount") ?: 0
        if (acquired + purchased < amount) fail(409, "Not enough claps")
        me.json.addProperty("acquiredClapsCount", maxOf(0, acquired - amount))
        me.json.addProperty("purchasedClapsCount", purchased - maxOf(0, amount - acquired))
        challenge.addProperty("claps", challenge.long("claps")!! + amount)
        // At its goal it ENDS, and the media server's recording of it comes with it.
        if (challenge.long("claps")!! >= challenge.long("goalClaps")!!) {
            challenge.addProperty("status", "ENDED")
            challenge.add("video", backend.streaming.record(challenge))
        }
        backend.streaming.update(room["id"].asLong)
        null
    }
    // DeleteChallenge, DeleteAllChallenges: the presenter removes challenges (and their recordings).
    delete("challenges/{id}") {
        val (room, challenge) = challenge()
        if (room.long("ownerId") != me.id) fail(403, "Not your room")
        room.array("challenges").remove(challenge)
        backend.streaming.update(room["id"].asLong)
        null
    }
    delete("rooms/{id}/challenges") {
        val room = ownRoom()
        room.add("challenges", JsonArray())
        backend.streaming.update(room["id"].asLong)
        null
    }
    // AcceptCreditBattle: an attendee gets READY; with all READY the battle runs for five minutes.
    post("battles/{id}/accept") {
        val battle = battleOf()
        if (battle.str("status") != "PENDING") fail(409, "Credit battle is ${battle.str("status")}")
        val attendees = battle.array("attendees").objects()
        (attendees.find { it.long("id") == me.id } ?: fail(403, "Not in this credit battle")).addProperty("status", "READY")
        if (attendees.all { it.str("status") == "READY" }) {
            battle.addProperty("status", "ACTIVE")
            battle.addProperty("startedAt", date())
            battle.addProperty("endsAt", date(Date(System.currentTimeMillis() + 5 * 60_000L)))
        }
        backend.streaming.update(battle["roomId"].asLong)
        null
    }
    // CancelCreditBattle: an attendee calls it off.
    post("battles/{id}/cancel") {
        val battle = battleOf()
        if (battle.array("attendees").objects().none { it.long("id") == me.id }) fail(403, "Not in this credit battle")
        battle.addProperty("status", "CANCELED")
        backend.streaming.update(battle["roomId"].asLong)
        null
    }
}
