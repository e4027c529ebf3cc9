// Stands in for the backend's signaling socket (signaling/*.kt): presence of users, the relay of 1:1 video calls,
// their metering by the publisher's call tariff (each started minute paid at its start, Backend.callMinute long; a
// minute the payer cannot pay ends the call, NO_CREDIT; a call a publisher places is free for its first 90 seconds), and
// in-call chat and tips. Messages carry an int "type" (signaling/SignalingType.kt); a type sent as a string, or twice,
// is read as well.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.Timer
import kotlin.concurrent.schedule

class Signaling(private val backend: Backend) {
    private val data get() = backend.data
    private val sockets = mutableMapOf<Long, WebSocket>()
    /** Availability chosen by each user (0 AVAILABLE, 1 UNAVAILABLE, 2 BUSY). */
    private val chosen = mutableMapOf<Long, Int>()
    /** User id to the ids of the users subscribed to its state. */
    private val watchers = mutableMapOf<Long, MutableSet<Long>>()
    /** Both parties' ids to their call. */
    private val calls = mutableMapOf<Long, CallSession>()

    class CallSession(val caller: Long, val callee: Long) {
        var startedAt: Long? = null
        var tips = 0L
        /** What its started minutes cost, and the timer that starts each next one. */
        var cost = 0L
        var meter: Timer? = null
        fun other(id: Long) = if (id == caller) callee else caller
    }

    fun listener(): WebSocketListener = object : WebSocketListener() {
        var me: Long? = null

        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(data) {
                runCatching {
                    val m = JsonParser.parseString(text).asJsonObject
                    val type = m["type"]?.asInt
                    if (type == 0) me = subscribe(webSocket, m) else me?.let { handle(it, type, m) }
                }.onFailure { System.err.println("Signaling stand-in: unreadable message $text: $it") }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)

        private fun gone(webSocket: WebSocket) {
            synchronized(data) { me?.takeIf { sockets[it] === webSocket }?.let(::disconnected) }
        }
    }

    /** The user's availability as others see it: 1 while not connected, 2 while in a call, else as chosen. */
    fun stateOf(userId: Long): Int = synchronized(data) {
        when {
            sockets[userId] == null -> 1
            calls[userId] != null -> 2
            else -> chosen[userId] ?: 0
        }
    }

    /** The users subscribed to this user's state. */
    fun watchersOf(userId: Long): Set<Long> = synchronized(data) { watchers[userId]?.toSet().orEmpty() }

    /** Tells a user its credits after a purchase (CreditsRecharged). */
    fun creditsRecharged(account: Account) = synchronized(data) {
        send(account.id, obj("type" to 19, "availableCredits" to account.credits, "userId" to account.id))
    }

    private fun subscribe(socket: WebSocket, m: JsonObject): Long? {
        val account = m.str("token")?.let(data::accountByToken) ?: run { socket.close(4001, "Invalid token"); return null }
        sockets[account.id] = socket
        notifyState(account.id)
        return account.id
    }

    private fun handle(me: Long, type: Int?, m: JsonObject) {
        when (type) {
            1 -> offer(me, m)
            2, 4, 6 -> relay(me, type, m)
            3 -> { relay(me, type, m); calls[me]?.let { end(it) } }
            5 -> accept(me, m)
            9 -> calls[me]?.let { finish(it, m["finishReason"]?.asInt ?: 0) }
            10 -> ids(m).let { ids -> ids.forEach { watchers.getOrPut(it) { mutableSetOf() } += me }; send(me, states(ids)) }
            11 -> ids(m).forEach { watchers[it]?.remove(me) }
            13 -> { chosen[me] = m["availabilityState"].asInt; notifyState(me) }
            16 -> calls[me]?.let { send(it.other(me), obj("type" to 16, "message" to m.str("message"), "status" to 0, "userID" to me, "timestamp" to now())) }
            20 -> calls[me]?.let { tip(me, it, m["creditsCount"].asLong) }
        }
    }

    private fun offer(me: Long, m: JsonObject) {
        val peer = m["userID"].asLong
        val reason = when {
            peer == me || data.account(peer) == null || stateOf(peer) == 1 -> 4 // UNAVAILABLE
            stateOf(peer) == 2 || calls[me] != null -> 1 // BUSY
            else -> null
        }
        if (reason != null) return send(me, obj("type" to 3, "userID" to peer, "status" to if (reason == 4) 3 else 0, "declinationReason" to reason))
        CallSession(me, peer).let { calls[me] = it; calls[peer] = it }
        relay(me, 1, m)
        notifyState(me); notifyState(peer)
    }

    /** Hands a message to the peer it names, from the sender. */
    private fun relay(me: Long, type: Int, m: JsonObject) {
        val peer = m["userID"].asLong
        send(peer, m.deepCopy().apply { addProperty("type", type); addProperty("userID", me); addProperty("status", 0) })
    }

    private fun accept(me: Long, m: JsonObject) {
        relay(me, 5, m)
        val call = calls[me]?.takeIf { it.callee == me && it.startedAt == null } ?: return
        call.startedAt = now()
        val credits = parties(call).first.credits
        listOf(call.caller, call.callee).forEach {
            send(it, obj("type" to 7, "userID" to call.other(it), "status" to 0, "timestamp" to call.startedAt, "availableCredits" to credits))
        }
        call.meter = Timer(true).apply {
            schedule(backend.callMinute, backend.callMinute) { synchronized(data) { if (calls[call.caller] === call) startMinute(call) } }
        }
        startMinute(call)
    }

    /**
     * A minute of the call starts: the payer pays the earner's tariff for it, or, short of credits, the call ends (NO_CREDIT).
     * A minute that starts in the first 90 seconds of a call a publisher places is free.
     */
    private fun startMinute(call: CallSession) {
        if (data.account(call.caller)!!.userType == "PUBLISHER" && now() - call.startedAt!! < 90_000) return
        val (payer, earner) = parties(call)
        if (payer.credits < earner.callTariff) return finish(call, 1)
        payer.credits -= earner.callTariff; earner.credits += earner.callTariff
        call.cost += earner.callTariff
    }

    /** Payer and earner: the earner is the publisher (the callee first), whose tariff prices the call. */
    private fun parties(call: CallSession): Pair<Account, Account> {
        val caller = data.account(call.caller)!!
        val callee = data.account(call.callee)!!
        return if (caller.userType == "PUBLISHER" && callee.userType != "PUBLISHER") callee to caller else caller to callee
    }

    private fun tip(me: Long, call: CallSession, count: Long) {
        val from = data.account(me)!!
        if (count <= 0 || from.credits < count) return
        val to = data.account(call.other(me))!!
        from.credits -= count; to.credits += count; call.tips += count
        data.order("TIP", from, to, count)
        send(to.id, obj("type" to 20, "creditsCount" to count, "publisherId" to to.id))
    }

    /** Ends a call, which cost its started minutes. */
    private fun finish(call: CallSession, reason: Int) {
        val duration = call.startedAt?.let { (now() - it) / 1000 } ?: 0
        val (payer, earner) = parties(call)
        if (call.cost > 0) data.order("ONETOONE", payer, earner, call.cost, "callTime" to duration)
        listOf(call.caller, call.callee).forEach {
            send(it, obj("type" to 9, "userID" to call.other(it), "status" to 0, "finishReason" to reason,
                "cost" to call.cost, "duration" to duration, "tips" to call.tips))
        }
        end(call)
    }

    private fun end(call: CallSession) {
        call.meter?.cancel()
        calls.remove(call.caller); calls.remove(call.callee)
        notifyState(call.caller); notifyState(call.callee)
    }

    private fun disconnected(userId: Long) {
        sockets.remove(userId)
        calls[userId]?.let { finish(it, 2) } // RECONNECTION_FAILURE
        watchers.values.forEach { it.remove(userId) }
        notifyState(userId)
    }

    /** userIDs is sent as the text of a JSON array: "[12,34]". */
    private fun ids(m: JsonObject): List<Long> = m["userIDs"].let { if (it.isJsonArray) it else JsonParser.parseString(it.asString) }
        .asJsonArray.map { it.asLong }

    private fun states(ids: List<Long>) = obj("type" to 12, "userIds" to ids, "availabilityStates" to ids.map(::stateOf), "status" to 0)

    private fun notifyState(userId: Long) = watchers[userId]?.forEach { send(it, states(listOf(userId))) }

    private fun send(userId: Long, message: JsonObject) { sockets[userId]?.send(message.toString()) }

    private fun now() = System.currentTimeMillis()
}
