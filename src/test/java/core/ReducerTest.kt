package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.JsonRoot
import common.performHttp
import okhttp3.OkHttpClient
import okhttp3.Response
import org.junit.After
import server.Backend

/** A reducer driven against the backend stand-in, its effects run as the app runs them. */
abstract class ReducerTest {
    val backend = Backend().start()
    private val client = OkHttpClient()
    val http: (Http) -> Either<HttpError, Response> = { performHttp(client, it) }

    init { currentEnvironment = environments["local"]!! }

    @After
    fun stopBackend() = backend.stop()

    /** The state of the app signed in as a seeded account. */
    fun signedIn(email: String): AppState = parseUser(JsonRoot(backend.data.accountByEmail(email)!!.user())).let {
        AppState(deviceId = "test", fcmToken = FCMToken(null, false), session = sessionOf(Token(backend.tokenOf(email)), it.userType, it))
    }

    /** The messages the effect of a step answers with. */
    val Pair<AppState, IO<Msg>>.answers: List<Msg>
        get() = when (val io = second) {
            is IO.Action -> listOf(io.run())
            is IO.Actions -> io.runs()
            IO.None -> emptyList()
        }
}
