package core

import common.Either
import common.Http
import common.IO
import common.State
import common.performHttp

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The user reducer's result, reset and error branches, with its requests answered by the stand-in. */
class UserUpdateTest : AppTest() {
    private val http = { request: Http -> performHttp(httpClient, request) }

    /** Sends [m] through the reducer, runs its effect and feeds the answer back: the state after both, and the next effect. */
    private fun AppState.send(m: UserMsg): Pair<AppState, IO<Msg>> {
        val (sent, io) = updateUser(http, m, app)
        return sent.updateUser(http, (io as IO.Action<Msg>).run() as UserMsg, app)
    }

    private val fresh = AppState(deviceId = "device-1", fcmToken = FCMToken("fcm-1", false))

    private fun IO<Msg>.msg() = (this as IO.Action<Msg>).run()

    private fun loggedIn(email: String, password: String) = fresh.send(UserMsg.LoginUser(LoginData(email, password))).first

    // A logout that went through leaves only the device's data; one that failed leaves everything.
    @Test
    fun logoutResetsOnlyOnSuccess() {
        val signedIn = loggedIn("basic@example.test", "basic123")
        val (out, next) = signedIn.send(UserMsg.LogOutUser)
        val cleared = out.updateUser(http, next.msg() as UserMsg, app).first
        assertEquals(Session.Undefined(UserType.UNDEFINED), cleared.session)
        assertEquals("device-1", cleared.deviceId)
        assertEquals(signedIn, signedIn.updateUser(http, UserMsg.LogoutResetData(Either.Failure(ApiError.Parsing("", ""))), app).first)
    }

    // The list holds the stand-in's notifications (a short page cannot load more); one marked USED leaves the list and
    // the stand-in's unseen count.
    @Test
    fun usedNotificationLeavesTheList() {
        val signedIn = loggedIn("basic@example.test", "basic123")
        val listed = signedIn.send(UserMsg.LoadNotifications()).first
        val page = (listed.notificationsList as State.Value).value
        assertEquals(listOf(NotificationType.STREAM_STARTED, NotificationType.NEW_POST), page.dataBundle.data.list.map { it.type })
        assertEquals("Street food secrets", page.dataBundle.data.list[1].article!!.title)
        assertFalse(page.canLoadMore)
        val marked = listed.send(UserMsg.UpdateNotification(1, NotificationStatus.USED)).first
        assertEquals(listOf(3), (marked.notificationsList as State.Value).value.dataBundle.data.list.map { it.id })
        assertEquals(0, signedIn.send(UserMsg.LoadNotificationCount).first.notificationsCount.let { (it as State.Value).value.data.count })
    }

    // Products as the stand-in sends them: bonus packages and active subscriptions.
    @Test
    fun products() {
        val premium = loggedIn("premium@example.test", "premium123")
        val subscriptions = (premium.send(UserMsg.LoadProducts(listOf(PaymentMethod.CARD), ProductType.PREMIUM)).first.appProducts as State.Value).value.data
        assertEquals(listOf("premium_month"), subscriptions.activeSubscriptions)
        assertTrue(subscriptions.appProducts.single().product.currentlyActive)
        val credits = (premium.send(UserMsg.LoadProducts(listOf(PaymentMethod.CARD), ProductType.CREDIT)).first.appProducts as State.Value).value.data
        assertEquals(listOf(100, 500), credits.appProducts.map { it.product.amount })
        assertEquals(listOf(50), credits.appProducts[1].product.bonusPackages.map { it.amount })
    }
}
