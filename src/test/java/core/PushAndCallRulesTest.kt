/*
 * Runs the push subscription and call reducers with a fake HTTP function that records every
 * request and answers with a fixed status and body. Each effect is run by hand and its message fed
 * back in. The parser checks build raw data maps and RemoteMessage instances.
 */
package core

import android.app.Application

import com.google.firebase.messaging.RemoteMessage

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State

import okhttp3.Headers
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The push subscription and call reducers' branches, and the push payload parsers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushAndCallRulesTest {
    private val user = User("1", "bella", "basic@example.test", "", UserType.BASIC, "", 0, 0, 0, LoginType.EMAIL)
    private val signedIn = AppState(deviceId = "device", fcmToken = FCMToken("fcm", false), session = Session.Basic(Token("t"), user))
    /**
     * JUnit makes a new instance per test, so this list holds only the current test's requests.
     */
    private val sent = mutableListOf<Http>()

    /** A backend answering every request with this status and body. */
    private fun answering(code: Int, body: String) = { http: Http ->
        sent += http
        if (code >= 400) Either.Failure(HttpError.BadResponse(code, Headers.headersOf(), body))
        else Either.Value(Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build()).protocol(Protocol.HTTP_1_1)
            .code(code).message("").body(body.toResponseBody()).build())
    }

    /**
     * Works only for a single action; IO.None or IO.Actions fail the cast.
     */
    private fun IO<Msg>.run(): Msg = (this as IO.Action).run()

    @Test
    fun subscribesOnlyWithATokenAndMarksItSentOnlyOnSuccess() {
        val withoutToken = signedIn.copy(fcmToken = FCMToken(null, false))
        assertSame(IO.None, withoutToken.updatePushNotifications(answering(200, "{}"), PushNotificationsMsg.SubscribePushNotifications).second)

        val (loading, io) = signedIn.updatePushNotifications(answering(200, "{}"), PushNotificationsMsg.SubscribePushNotifications)
        assertSame(State.Loading, loading.subscribePushNotifications)
        val finished = io.run() as PushNotificationsMsg.SubscribePushNotificationsFinished
        assertTrue(sent.single() is Http.Post)
        val (_, update) = loading.updatePushNotifications(answering(200, "{}"), finished)
        val marked = update.run() as PushNotificationsMsg.UpdateFCMToken
        // Success leads to UpdateFCMToken with the token marked sent. Handling that message
        // returns the subscription state to Null.
        assertEquals(FCMToken("fcm", true), marked.fcmToken)
        assertSame(State.Null, loading.updatePushNotifications(answering(200, "{}"), marked).first.subscribePushNotifications)

        // A 500 leads to an UpdateFCMToken that keeps the token unsent, so it can be subscribed
        // again.
        val failed = signedIn.updatePushNotifications(answering(500, "{\"msg\":\"down\"}"), PushNotificationsMsg.SubscribePushNotifications).second.run()
        val (_, retry) = loading.updatePushNotifications(answering(500, ""), failed as PushNotificationsMsg)
        assertEquals(FCMToken("fcm", false), (retry.run() as PushNotificationsMsg.UpdateFCMToken).fcmToken)
    }

    @Test
    fun aNewTariffLoadDropsThePreviousAndCountedCreditsShowUntilTheNextLoad() {
        // One body serves both calls: the tariff reads price 10, and the credits reload reads
        // credits 990.
        val http = answering(200, "{\"price\":10,\"credits\":990}")
        val (loading, io) = signedIn.updateCall(http, CallMsg.LoadVideoCallTariff(UserId("5")))
        val tariff = loading.updateCall(http, io.run() as CallMsg).first.callTariff
        assertEquals(10.0, (tariff as State.Value).value.data, 0.0)
        // Loading the tariff for account 6 replaces the loaded tariff for account 5 with Loading.
        assertSame(State.Loading, signedIn.copy(callTariff = tariff).updateCall(http, CallMsg.LoadVideoCallTariff(UserId("6"))).first.callTariff)

        // Counted credits of 995 show until LoadCredits brings the Backend's 990.
        val counted = signedIn.updateCall(http, CallMsg.SetCalculatedCredits(995)).first
        assertEquals(995, (counted.credits as State.Value).value.data)
        val (reloading, load) = counted.updateCall(http, CallMsg.LoadCredits)
        assertEquals(990, (reloading.updateCall(http, load.run() as CallMsg).first.credits as State.Value).value.data)
    }

    // The types and texts a push of SessionJobsTest.pushOpensItsScreen does not carry.
    @Test
    fun pushPayloadsParseToTheirTypesAndTexts() {
        // IN_CALL_CHARGE_CREDIT and an empty map both give UNKNOWN, while NEW_MESSAGE throws.
        assertSame(PushNotificationType.UNKNOWN, mapOf("type" to "IN_CALL_CHARGE_CREDIT").parseNotificationType())
        assertSame(PushNotificationType.UNKNOWN, emptyMap<String, String>().parseNotificationType())
        assertTrue(runCatching { mapOf("type" to "NEW_MESSAGE").parseNotificationType() }.isFailure)
        // The notification's title wins over the data's, and its null body becomes an empty
        // string.
        assertEquals(NotificationData("Shown", ""), RemoteMessage(mapOf("title" to "Data", "body" to "Data"), RemoteMessage.Notification("Shown", null))
            .parseNotificationData().notificationData)
    }
}
