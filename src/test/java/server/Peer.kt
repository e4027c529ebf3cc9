// The other party of a test: a seeded user's own socket client to the stand-in's signaling or streaming socket (Peer),
// and its REST calls (Backend.post).
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** The seeded user [email]'s POST of a JSON [body] to the REST API: the answer's status. */
fun Backend.post(email: String, path: String, body: String = "{}") = OkHttpClient().newCall(Request.Builder().url(Backend.apiUrl + path)
    .header("Authorization", "Bearer " + tokenOf(email)).post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { it.code }

class Peer(url: String, subscribe: JsonObject) : WebSocketListener() {
    private val received = LinkedBlockingQueue<JsonObject>()
    private val socket = OkHttpClient().newWebSocket(Request.Builder().url(url).build(), this).apply { send(subscribe.toString()) }

    override fun onMessage(webSocket: WebSocket, text: String) { received.put(JsonParser.parseString(text).asJsonObject) }

    fun send(vararg pairs: Pair<String, Any?>) = socket.send(obj(*pairs).toString())

    /** The next message of this type (an int for signaling, a string for streaming); the ones before it are dropped. */
    fun next(type: Any): JsonObject = generateSequence { received.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("No message of type $type") }
        .first { it["type"].asString == "$type" }

    fun close() = socket.close(1000, null)

    companion object {
        /** On the signaling socket, subscribed once this returns. */
        fun signaling(backend: Backend, email: String) = Peer(Backend.signalingUrl, obj("token" to backend.tokenOf(email), "type" to 0))
            .also { repeat(100) { if (backend.signaling.stateOf(backend.data.accountByEmail(email)!!.id) == 1) Thread.sleep(20) } }

        fun streaming(backend: Backend, email: String) = Peer(Backend.streamingUrl, obj("type" to "subscribe", "token" to backend.tokenOf(email), "connectionId" to "peer-$email"))
    }
}
