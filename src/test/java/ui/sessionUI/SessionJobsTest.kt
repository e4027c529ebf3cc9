package ui.sessionUI

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.konektr.android.R

import core.ENV_KEY
import core.NotificationData
import core.PushNotificationType

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Backend
import server.str

import ui.NotificationService
import ui.StartActivity
import ui.WaitingForApprovalActivity
import ui.callUI.CallIncomingActivity
import ui.callUI.CallService
import ui.homeUI.HomeActivity

/** Jobs 1–9 and 98: start, sign-in, registration and push, from the launcher on. */
class SessionJobsTest : AppTest() {

    private fun loginScreen(): LoginActivity {
        start()
        val choice = next<Activity>() as StartLoginRegister
        // Each choice is a solid shape (not the page's white) showing its word in another colour.
        for (id in listOf(R.id.start_login_register_login_button, R.id.start_login_register_register_button, R.id.login_fb_button, R.id.login_gmail_button_new)) {
            val card = choice.findViewById<CardView>(id)
            val word = card.getChildAt(0) as TextView
            assertTrue(word.isShown && word.text.isNotEmpty() && card.cardBackgroundColor.defaultColor !in listOf(Color.WHITE, word.currentTextColor))
        }
        choice.click(R.id.start_login_register_login_button)
        return nextOf()
    }

    private fun LoginActivity.logIn(email: String, password: String) {
        type(R.id.login_mail_nick, email); type(R.id.login_password, password); click(R.id.login_basic_button)
    }

    // Job 1: a start without a session opens the sign-in choice (logInWithEmail), one with a session goes home; the
    // device's FCM token reaches user/subscribe for the signed-in user (issue 21).
    @Test
    fun startWithSessionGoesHome() {
        signIn<HomeActivity>("basic@example.test", "basic123")
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        until { backend.data.pushSubscriptions.values.any { it.str("FCMtoken") == token } }
        assertEquals(listOf("1", "ANDROID"), backend.data.pushSubscriptions.values.single().let { listOf(it.str("userId"), it.str("platform")) })
        start()
        nextOf<HomeActivity>()
    }

    // Job 2: the environment switch of a signed-in user stores the choice and logs out before the restart.
    @Test
    fun environmentSwitchLogsOut() {
        signIn<HomeActivity>("basic@example.test", "basic123")
        val picker = Robolectric.buildActivity(StartActivity::class.java, Intent(app, StartActivity::class.java)).setup()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_beta).performClick()
        until { backend.data.tokens.isEmpty() }
        picker.destroy()
        assertEquals("beta", app.getSharedPreferences("Affiliate", Context.MODE_PRIVATE).getString(ENV_KEY, null))
    }

    // Job 3: a wrong password shows its error (401), a pending publisher sees the pending dialog (403), the right
    // password goes home.
    @Test
    fun logInWithEmail() {
        val login = loginScreen()
        login.logIn("basic@example.test", "wrong123")
        until { login.shows(string(R.string.wrong_email_password)) }
        login.logIn("pending@example.test", "pending123")
        until { login.shows(string(R.string.pending_title)) }
        login.click(R.id.login_dialog_button)
        login.logIn("premium@example.test", "premium123")
        nextOf<HomeActivity>()
    }

    // Job 4: the Facebook sign-in completed by the test logs in with its token; a new user gets an account.
    @Test
    fun logInWithFacebook() {
        start()
        nextOf<StartLoginRegister>().click(R.id.login_fb_button)
        LoginManager.getInstance().completeLogIn("fb-token-fiona")
        nextOf<HomeActivity>()
        assertEquals("FACEBOOK", backend.data.accountByEmail("fiona@example.test")!!.json.str("loginType"))
    }

    // Job 5: the Google sign-in result carries the id token the app logs in with.
    @Test
    fun logInWithGoogle() {
        start()
        val choice = nextOf<StartLoginRegister>()
        GoogleSignIn.signedInAccount = GoogleSignInAccount("g-token-paula")
        try {
            choice.click(R.id.login_gmail_button_new)
            shadowOf(choice).receiveResult(shadowOf(choice).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            nextOf<HomeActivity>()
            assertEquals(3L, backend.data.tokens.values.single())
        } finally {
            GoogleSignIn.signedInAccount = null
        }
    }

    // Job 6: an unknown address fails; a known one is told the mail went out.
    @Test
    fun recoverPassword() {
        loginScreen().click(R.id.login_lost_password)
        val forgot = nextOf<ForgotPasswordActivity>()
        forgot.type(R.id.forgot_password_mail, "nobody@example.test"); forgot.click(R.id.submit_button)
        until { forgot.shows(string(R.string.password_recovery_failure)) }
        forgot.type(R.id.forgot_password_mail, "basic2@example.test"); forgot.click(R.id.submit_button)
        until { forgot.text(R.id.forgot_password_email_sent) == string(R.string.e_mail_sent_text, "basic2@example.test") }
        assertTrue(backend.data.accountByEmail("basic2@example.test")!!.json.has("recoverySentAt"))
    }

    private fun registrationForm(nick: String, email: String): RegistrationActivity {
        start()
        nextOf<StartLoginRegister>().click(R.id.start_login_register_register_button)
        return nextOf<RegistrationActivity>().apply {
            type(R.id.edit_nickname, nick); type(R.id.register_mail, email)
            type(R.id.register_password, "Secret12"); type(R.id.register_password_again, "Secret12")
        }
    }

    private fun ConditionsActivity.accept() {
        click(R.id.register_conditions_privacy_policy); click(R.id.register_conditions_terms_of_service)
        click(R.id.register_conditions_create_new_account_white)
    }

    // Jobs 7 and 8: a basic user fills the form, accepts the terms and is signed in; a taken email is refused (409).
    @Test
    fun registerBasicUser() {
        registrationForm("bella2", "basic@example.test").click(R.id.register_button_continue_white)
        val taken = nextOf<ConditionsActivity>().apply { accept() }
        until { taken.shows(string(R.string.register_failure_email)) }
        registrationForm("newbie", "newbie@example.test").click(R.id.register_button_continue_white)
        nextOf<ConditionsActivity>().accept()
        nextOf<HomeActivity>()
        assertEquals("BASIC", backend.data.accountByEmail("newbie@example.test")!!.userType)
    }

    // Jobs 7, 8 and 9: a publisher registers with a profile photo (picked, uploaded, cropped and uploaded again) and the
    // publisher fields, waits for approval, and leaves to the start.
    @Test
    fun registerPublisherAndWait() {
        val form = registrationForm("newpub", "newpub@example.test")
        form.pickPhoto(R.id.register_profile_picture)
        uploaded(1)
        form.cropPhoto()
        uploaded(2)
        form.click(R.id.register_to_be_publisher)
        form.type(R.id.register_name, "Nora"); form.type(R.id.register_lastname, "Pub"); form.type(R.id.register_birthday, "01.01.1990")
        form.type(R.id.register_bio, "Cooking"); form.type(R.id.register_instagram, "nora.pub"); form.type(R.id.register_gender, "FEMALE")
        form.click(R.id.register_button_continue_white)
        nextOf<ConditionsActivity>().accept()
        val waiting = nextOf<WaitingForApprovalActivity>()
        assertEquals(string(R.string.registration_publisher_pending), waiting.text(R.id.waiting_for_approval_title_tv))
        val account = backend.data.accountByEmail("newpub@example.test")!!
        assertEquals("PENDING", account.userType)
        assertTrue(backend.store[Backend.bucket, account.image!!.substringAfter("/${Backend.bucket}/")]!!.isNotEmpty())
        assertTrue(backend.data.pushSubscriptions.values.any { it.str("userId") == "9" })
        waiting.click(R.id.register_dialog_finish_button)
        nextOf<StartLoginRegister>()
    }

    // Job 98: a push opens the screen its type names; a call rings through the call service, whose full-screen
    // notification opens the incoming call; in-call prompts reach the call screen's state, not the tray.
    @Test
    fun pushOpensItsScreen() {
        signIn<HomeActivity>("basic@example.test", "basic123")
        val service = Robolectric.setupService(NotificationService::class.java)
        val tray = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(mapOf("title" to "T", "body" to "B", *data)))
        fun opened(vararg data: Pair<String, String>): Intent {
            push(*data)
            var shown: Notification? = null
            until { tray.getNotification(data[0].second, NotificationData("T", "B").hashCode())?.also { shown = it } != null }
            return shadowOf(shown!!.contentIntent).savedIntents.last()
        }
        val stream = opened("type" to "START_STREAM", "notificationId" to "3")
        assertEquals(3L, stream.getLongExtra("notificationID", 0))
        assertEquals(listOf("ArticleDetailActivity", "ConversationDetailActivity", "LoginActivity", "HomeActivity", "HomeActivity", "HomeActivity"), listOf(
            opened("type" to "NEW_ARTICLE", "articleId" to "1"), opened("type" to "NEW_MESSAGE", "userId" to "5"), opened("type" to "PUBLISHER_APPROVED"),
            opened("type" to "GENERAL_NOTIFICATION"), opened("type" to "SYSTEM_NOTIFICATION"), stream).map { it.component!!.className.substringAfterLast('.') })

        push("type" to "NEW_CALL", "userId" to "5")
        var started: Intent? = null
        until { shadowOf(app).nextStartedService?.also { started = it } != null }
        val ring = shadowOf(Robolectric.buildService(CallService::class.java, started).create().startCommand(0, 1).get()).lastForegroundNotification
        shadowOf(ring.fullScreenIntent).savedIntent.let {
            assertEquals(CallIncomingActivity::class.java.name to "5", it.component!!.className to it.getStringExtra("extra_receive_call_user_id"))
        }
        push("type" to "CHARGE_CREDIT")
        push("type" to "BUY_PREMIUM")
        until { app.callNotifications.blockingFirst().size == 2 }
        assertEquals(listOf(PushNotificationType.IN_CALL_CHARGE_CREDIT, PushNotificationType.IN_CALL_BUY_PREMIUM), app.callNotifications.blockingFirst())
    }
}
