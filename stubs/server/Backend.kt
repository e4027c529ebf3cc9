// Stands in for the app's backend (the REST API under /api/v0/, the signaling socket for calls and presence, the
// streaming socket for live rooms with its media server, and the S3 object store for uploads): one OkHttp
// mockwebserver on loopback, its data in memory, seeded from seed.json beside this file.
package server

import java.io.File
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The whole stand-in. [start] it, point the app's `local` environment at [apiUrl], [signalingUrl],
 * [streamingUrl] and [storeUrl]; a test acts as the other party with [tokenOf] and its own sockets, and as the card
 * holder on the payment gate with [payCard].
 */
class Backend(seed: File = defaultSeed()) {
    val data = Data(seed)
    /** The REST endpoints: one Routes.xRoutes() per resource, in a file of its own, named in this list. */
    val routes = Routes().apply { userRoutes(); roomRoutes(); publisherRoutes(); conversationRoutes(); statisticsRoutes(); articleRoutes() }
    val store = ObjectStore(data)
    val signaling = Signaling(this)
    val streaming = Streaming(this)
    /** The length of a call's charged minute in ms, a setting of the server (a test may shorten it). */
    var callMinute = 60_000L
    /** The requests it took are kept, in order (takeRequest). */
    var server = MockWebServer()
        private set

    fun start(port: Int = PORT): Backend = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = serve(request)
        }
        // The port is the local environment's; another run on this machine holding it is waited for.
        repeat(3000) {
            try {
                return@apply server.start(java.net.InetAddress.getByName(HOST), port)
            } catch (e: java.net.BindException) {
                server = MockWebServer().also { it.dispatcher = server.dispatcher }
                Thread.sleep(200)
            }
        }
        error("Port $port stays taken")
    }

    fun stop() = server.shutdown()

    /** A fresh bearer token for the seeded account with this email, as a login would give. */
    fun tokenOf(email: String): String = synchronized(data) { data.issueToken(data.accountByEmail(email)!!) }

    /**
     * A test's own card payment: the card holder pays on the card gate's page at [gateUrl] (payment/url), so the payment
     * is PAID and its product granted. Answers the success address the gate then sends its browser to.
     */
    fun payCard(gateUrl: String): String = synchronized(data) {
        val payment = data.payments.first { "${apiUrl}payment/${it["id"]}" == gateUrl && it.str("status") == "PENDING" }
        payment.addProperty("status", "PAID")
        grant(data.account(payment.long("userId")!!)!!, data.products.first { it.str("uuid") == payment.str("productId") }, "card-${payment["id"]}")
        "$gateUrl/success"
    }

    private fun serve(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        return when {
            path == "/signaling" -> MockResponse().withWebSocketUpgrade(signaling.listener())
            path == "/streaming" -> MockResponse().withWebSocketUpgrade(streaming.listener())
            path.startsWith("/recordings/") -> synchronized(data) { streaming.serveRecording(request) }
            path.startsWith("/s3/") -> synchronized(data) { store.serve(request, path.removePrefix("/s3/")) }
            path.startsWith(API) -> synchronized(data) { routes.serve(this, request, path.removePrefix(API)) }
            else -> reply(404, obj("msg" to "No such path $path"))
        }
    }

    companion object {
        const val HOST = "127.0.0.1"
        const val PORT = 37100
        const val API = "/api/v0/"
        const val base = "http://$HOST:$PORT"
        const val apiUrl = "$base$API"
        const val webUrl = base
        const val signalingUrl = "ws://$HOST:$PORT/signaling"
        const val streamingUrl = "ws://$HOST:$PORT/streaming"
        const val storeUrl = "$base/s3/"
        const val bucket = "app-local"

        /** seed.json beside this file: from the working directory, else from the class output target/test-classes. */
        fun defaultSeed(): File = File("stubs/server/seed.json").takeIf { it.exists() }
            ?: File(File(Backend::class.java.protectionDomain.codeSource.location.toURI()), "../../stubs/server/seed.json")

        fun newToken(): String = UUID.randomUUID().toString()
    }
}
