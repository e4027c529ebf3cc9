// Stands in for the other party of a call or a live room: a test's own OkHttp socket client to the backend
// stand-in's signaling or streaming socket, signed in as a seeded user.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class Peer(url: String, subscribe: JsonObject) : WebSocketListener() {
    /** Every message the server sent, in order. */
    val received = LinkedBlockingQueue<JsonObject>()
    val socket: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url(url).build(), this)

    init { socket.send(subscribe.toString()) }

    override fun onMessage(webSocket: WebSocket, text: String) { received.put(JsonParser.parseString(text).asJsonObject) }

    fun send(vararg pairs: Pair<String, Any?>) = socket.send(obj(*pairs).toString())

    /** The next message of this type (an int for signaling, a string for streaming); the ones before it are dropped. */
    fun next(type: Any, seconds: Long = 5): JsonObject {
        while (true) {
            val message = received.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("No message of type $type")
            if (message["type"].asString == type.toString()) return message
        }
    }

    fun close() = socket.close(1000, null)

    companion object {
        /** On the signaling socket, subscribed once this returns. */
        fun signaling(backend: Backend, email: String): Peer {
            val peer = Peer(Backend.signalingUrl, obj("token" to backend.tokenOf(email), "type" to 0))
            val id = backend.data.accountByEmail(email)!!.id
            repeat(100) { if (backend.signaling.stateOf(id) == 1) Thread.sleep(20) }
            return peer
        }

        fun streaming(backend: Backend, email: String, connectionId: String = "peer-$email") =
            Peer(Backend.streamingUrl, obj("type" to "subscribe", "token" to backend.tokenOf(email), "connectionId" to connectionId))
    }
}
