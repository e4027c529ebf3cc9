// Stands in for the backend's streaming socket (core/streaming/streaming/messages/*.kt) and its media server: live
// rooms with presenters and viewers (a viewer's join pays the room's entry fee), chat, notifications, room
// updates, and SDP answers to the offers (the media part answers the offer's text, no media flows), and the
// recordings of ended challenges.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class Streaming(private val backend: Backend) {
    private val data get() = backend.data

    class Connection(val socket: WebSocket) {
        var user: Account? = null
        var id = ""
        var room: Long? = null
        var presenter = false
        var live = false
        var audio = true
        fun send(message: JsonObject) { socket.send(message.toString()) }
    }

    private val connections = mutableListOf<Connection>()
    /** Room id to the connections that asked for its updates (roomSubscribe). */
    private val roomWatchers = mutableMapOf<Long, MutableSet<Connection>>()
    /** Challenge id to the cookie value its recording is served for and its length in seconds. */
    private val recordings = mutableMapOf<Long, Pair<String, Long>>()

    fun listener(): WebSocketListener = object : WebSocketListener() {
        lateinit var connection: Connection

        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(data) { connection = Connection(webSocket).also { connections += it } }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(data) {
                runCatching { handle(connection, JsonParser.parseString(text).asJsonObject) }
                    .onFailure { connection.send(error(400, "Unreadable message: $it")) }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone()
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone()

        private fun gone() {
            synchronized(data) {
                if (connections.remove(connection)) leave(connection)
                roomWatchers.values.forEach { it.remove(connection) }
            }
        }
    }

    private fun handle(c: Connection, m: JsonObject) {
        val type = m.str("type")
        if (type == "subscribe") {
            c.user = m.str("token")?.let(data::accountByToken) ?: return c.send(error(401, "Invalid token"))
            c.id = m.str("connectionId") ?: ""
            return
        }
        val me = c.user ?: return c.send(error(401, "Not subscribed"))
        when (type) {
            "join" -> join(c, m["room"].asLong, m.str("joinType") == "presenter")
            "leave" -> leave(c)
            "resume" -> resume(c, m)
            "watch" -> watch(c, m)
            "message" -> c.room?.let { room ->
                val message = obj("type" to "message", "message" to m.str("message"), "sender" to me.streamUser())
                data.room(room)!!.array("chat").add(message.deepCopy().apply { addProperty("timestamp", System.currentTimeMillis()) })
                toRoom(room, message)
            }
            "notification" -> c.room?.let { room ->
                val enabled = m["data"]?.asJsonObject?.get("enabled")?.asBoolean ?: false
                if (m.str("notificationType") == "presenterAudio") c.audio = enabled
                toRoom(room, notification(m.str("notificationType")!!, obj("enabled" to enabled, "connectionId" to c.id)), except = c)
                update(room)
            }
            "pause" -> c.room?.let { toRoom(it, obj("type" to "pause", "connectionId" to c.id, "reason" to m.str("reason")), except = c) }
            "muteRequest" -> connections.find { it.room == c.room && it.id == m.str("connectionId") }?.send(obj("type" to "muteRequest"))
            "userStates" -> c.send(obj("type" to "userStates",
                "states" to m["userIds"].asJsonArray.associate { it.asLong.toString() to userState(it.asLong) }))
            "roomSubscribe" -> roomWatchers.getOrPut(m["room"].asLong) { mutableSetOf() } += c
            "roomUnsubscribe" -> roomWatchers[m["room"].asLong]?.remove(c)
        } // ping and onIceCandidate need nothing from the stand-in media server
    }

    private fun join(c: Connection, roomId: Long, presenter: Boolean) {
        val room = data.room(roomId) ?: return c.send(error(404, "Room $roomId does not exist"))
        // A viewer's join pays the room's entry fee as rooms/{id}/entry-fee does; one who cannot pay is rejected.
        if (!presenter) try { data.payEntryFee(room, c.user!!) } catch (e: Reply) { return c.send(obj("type" to "rejected")) }
        leave(c)
        c.room = roomId; c.presenter = presenter; c.live = false
        c.send(obj("type" to "joined", "roomId" to roomId))
        live(roomId).forEach { c.send(ready(it)) }
        toRoom(roomId, notification("join", obj("user" to c.user!!.streamUser())), except = c)
        update(roomId)
    }

    /** The presenter's offer: answered, and the first one puts it on air. */
    private fun resume(c: Connection, m: JsonObject) {
        val room = c.room?.takeIf { c.presenter && data.room(it) != null } ?: return c.send(error(404, "Not presenting in a room"))
        c.send(obj("type" to "resume", "sdpAnswer" to answer(m.str("sdpOffer")!!)))
        if (c.live) return
        if (live(room).isEmpty()) data.room(room)!!.let {
            it.array("sessions").add(obj("start" to date()))
            stats(it).add("session", zeroStats())
        }
        c.live = true
        toRoom(room, ready(c), except = c)
        update(room)
    }

    /** A viewer's offer for one presenter (the first one when no connectionId is given). */
    private fun watch(c: Connection, m: JsonObject) {
        val wanted = m.str("connectionId")
        val presenter = live(m["room"].asLong).find { wanted == null || it.id == wanted }
        if (c.room != m["room"].asLong || presenter == null) return c.send(error(404, "Nothing to watch"))
        c.send(obj("type" to "watch", "sdpAnswer" to answer(m.str("sdpOffer")!!), "connectionId" to presenter.id))
    }

    private fun leave(c: Connection) {
        val room = c.room ?: return
        c.room = null
        if (c.live) toRoom(room, obj("type" to "pause", "connectionId" to c.id, "reason" to "DISCONNECT"))
        c.live = false
        if (live(room).isEmpty()) data.room(room)?.array("sessions")?.lastOrNull()?.asJsonObject?.takeIf { it["end"] == null }?.let {
            it.addProperty("end", date())
            it.addProperty("duration", (System.currentTimeMillis() - parseDate(it.str("start")!!).time) / 1000f)
        }
        toRoom(room, notification("leave", obj("user" to c.user!!.streamUser())))
        update(room)
    }

    /** Sends a room notification (tip, challenge, challengeRejected, …) to everyone in the room. */
    fun notifyRoom(roomId: Long, notificationType: String, content: JsonObject) = synchronized(data) {
        toRoom(roomId, notification(notificationType, content))
    }

    /** A tip in a room: counted in the room's stats and shown to everyone in it. */
    fun tip(roomId: Long, from: Account, to: Account, amount: Long) = synchronized(data) {
        stats(data.room(roomId)!!).entrySet().forEach { (_, item) -> item.asJsonObject.addProperty("tips", item.asJsonObject.long("tips")!! + amount) }
        toRoom(roomId, notification("tip", obj("amount" to amount, "user" to from.streamUser(), "receiver" to to.streamUser())))
        update(roomId)
    }

    /** Sends the room (and its credit battle) as it is now to everyone in it and to those who subscribed to it; also stores live and viewers. */
    fun update(roomId: Long): Unit = synchronized(data) {
        val room = data.room(roomId) ?: return
        room.addProperty("live", live(roomId).isNotEmpty())
        room.addProperty("viewers", connections.count { it.room == roomId && !it.presenter })
        val message = obj("type" to "update", "stats" to stats(room), "room" to obj(
            "id" to roomId, "name" to room.str("name"), "live" to room["live"], "viewers" to room["viewers"],
            "presenters" to live(roomId).map {
                obj("id" to it.user!!.id, "username" to it.user!!.username, "connectionId" to it.id,
                    "media" to obj("audio" to it.audio, "video" to true), "image" to it.user!!.image)
            },
            "challenges" to room.array("challenges"), "invitations" to room.array("invitations"), "userId" to room["ownerId"],
            "createdAt" to room["createdAt"], "sessions" to room.array("sessions"), "status" to room["status"]))
        val to = (connections.filter { it.room == roomId } + roomWatchers[roomId].orEmpty()).distinct()
        to.forEach { it.send(message) }
        // The room's credit battle as it is now, to the same sockets.
        room["creditBattle"]?.let { battle -> to.forEach { it.send(obj("type" to "creditBattleUpdate", "battle" to battle)) } }
    }

    /** STREAMING in one's own room, CO_STREAMING in another's, IDLE for an owner of a room off air, else NO_ROOM. */
    fun userState(userId: Long): String = synchronized(data) {
        val on = connections.find { it.live && it.user?.id == userId }
        when {
            on != null -> if (data.room(on.room!!)?.long("ownerId") == userId) "STREAMING" else "CO_STREAMING"
            data.rooms.any { it.long("ownerId") == userId } -> "IDLE"
            else -> "NO_ROOM"
        }
    }

    /** The recording of a challenge from its start to now (RoomVideo): an HLS playlist at url, for the holder of its cookie. */
    fun record(challenge: JsonObject): JsonObject = synchronized(data) {
        val id = challenge.long("id")!!
        val cookie = Backend.newToken()
        recordings[id] = cookie to (System.currentTimeMillis() - parseDate(challenge.str("startedAt")!!).time) / 1000 + 1
        obj("url" to "${Backend.base}/recordings/$id/index.m3u8", "isConverted" to true, "isDeleted" to false,
            "cookies" to listOf(mapOf("name" to "recording", "value" to cookie, "domain" to Backend.HOST, "path" to "/recordings/$id/")))
    }

    /** /recordings/{id}/{file}: the playlist of one segment as long as the challenge ran, and the segment (no media flows). */
    fun serveRecording(request: RecordedRequest): MockResponse {
        val (id, file) = request.requestUrl!!.pathSegments.drop(1)
        val (cookie, seconds) = recordings[id.toLong()] ?: return reply(404, obj("msg" to "No recording $id"))
        if ("recording=$cookie" !in request.getHeader("Cookie").orEmpty().split("; ")) return reply(403, obj("msg" to "No cookie"))
        if (file != "index.m3u8") return MockResponse().setHeader("Content-Type", "video/mp2t")
        return MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(
            "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$seconds\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:$seconds,\n0.ts\n#EXT-X-ENDLIST\n")
    }

    /** Whether a socket of this user has subscribed (the app's, some time after its sign-in). */
    fun subscribed(userId: Long): Boolean = synchronized(data) { connections.any { it.user?.id == userId } }

    private fun live(roomId: Long) = connections.filter { it.room == roomId && it.live }

    private fun ready(c: Connection) = obj("type" to "ready", "connectionId" to c.id, "user" to c.user!!.streamUser())

    private fun notification(type: String, content: JsonObject) = obj("type" to "notification", "notificationType" to type, "data" to content)

    private fun error(code: Long, message: String) = obj("type" to "error", "code" to code, "message" to message)

    /** The room's takings of all time and of its current session. */
    private fun stats(room: JsonObject): JsonObject =
        room["stats"]?.asJsonObject ?: obj("allTime" to zeroStats(), "session" to zeroStats()).also { room.add("stats", it) }

    private fun zeroStats() = obj("tips" to 0, "entryFees" to 0, "challenges" to 0)

    private fun toRoom(roomId: Long, message: JsonObject, except: Connection? = null) =
        connections.filter { it.room == roomId && it !== except }.forEach { it.send(message) }

    /** The media server's answer: the offer's own lines, with the answerer's role and the directions turned round. */
    private fun answer(offer: String): String = offer.lines().filter { it.isNotBlank() }.joinToString("\r\n", postfix = "\r\n") {
        when {
            it.startsWith("o=") -> "o=- ${System.nanoTime()} 2 IN IP4 127.0.0.1"
            it == "a=setup:actpass" -> "a=setup:active"
            it == "a=sendonly" -> "a=recvonly"
            it == "a=recvonly" -> "a=sendonly"
            else -> it
        }
    }
}
