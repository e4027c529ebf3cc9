package core

import common.Either
import common.Http
import common.IO
import common.State
import common.getMessage
import common.isErrorCode
import common.performHttp

import harness.AppTest

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import ui.leaderboardsUI.LeaderboardPeriods
import ui.leaderboardsUI.LeaderboardPurchaseType
import ui.leaderboardsUI.LeaderboardUserType
import ui.leaderboardsUI.LeaderboardsFilter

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

    // 401 and 403 (with the reason the login screen reads) stay failures without a session; a login or a publisher's
    // registration sets the session its user type names; each result resets its field next.
    @Test
    fun sessionsAndLoginErrors() {
        val (wrong, reset) = fresh.send(UserMsg.LoginUser(LoginData("basic@example.test", "wrong123")))
        assertTrue((wrong.login as State.Failure).value.isErrorCode(401))
        assertEquals(Session.Undefined(UserType.UNDEFINED), wrong.session)
        assertEquals(UserMsg.ResetLogin, reset.msg())
        val pending = fresh.send(UserMsg.LoginUser(LoginData("pending@example.test", "pending123"))).first.login as State.Failure
        assertTrue(pending.value.isErrorCode(403))
        assertEquals("PENDING", JSONObject(pending.value.getMessage(app)).getString("reason"))
        val premium = loggedIn("premium@example.test", "premium123").session as Session.Premium
        assertEquals(3L, backend.data.accountByToken(premium.token.value)!!.id)
        val registered = fresh.send(UserMsg.RegisterUser(RegistrationData.PublisherRegistrationData(
            "", "nora", "nora@example.test", "Secret12", null, "Nora", "Pub", 0L, "nora", "", "", "", "Cooking", null, "FEMALE"))).first
        assertEquals(Session.Undefined(UserType.PENDING), registered.session)
        val taken = fresh.send(UserMsg.RegisterUser(RegistrationData.BasicRegistrationData("", "nora2", "nora@example.test", "Secret12", null)))
        assertTrue((taken.first.registration as State.Failure).value.isErrorCode(409))
    }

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

    // Products and the leaderboard as the stand-in sends them: bonus packages and active subscriptions, ranks by credits.
    @Test
    fun productsAndLeaderboard() {
        val premium = loggedIn("premium@example.test", "premium123")
        val subscriptions = (premium.send(UserMsg.LoadProducts(listOf(PaymentMethod.CARD), ProductType.PREMIUM)).first.appProducts as State.Value).value.data
        assertEquals(listOf("premium_month"), subscriptions.activeSubscriptions)
        assertTrue(subscriptions.appProducts.single().product.currentlyActive)
        val credits = (premium.send(UserMsg.LoadProducts(listOf(PaymentMethod.CARD), ProductType.CREDIT)).first.appProducts as State.Value).value.data
        assertEquals(listOf(100, 500), credits.appProducts.map { it.product.amount })
        assertEquals(listOf(50), credits.appProducts[1].product.bonusPackages.map { it.amount })
        val filter = LeaderboardsFilter(LeaderboardPeriods.ALL_TIME, LeaderboardUserType.PUBLISHER, LeaderboardPurchaseType.CREDIT)
        val board = (premium.send(UserMsg.GetLeaderboard(filter)).first.leaderboardList as State.Value).value.dataBundle.data
        assertEquals(listOf("pia", "pete"), board.list.map { it.username })
        assertEquals(listOf(true, false), board.list.map { it.isFollowed })
    }
}
