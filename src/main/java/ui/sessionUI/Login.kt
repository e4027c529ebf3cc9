/*
 * Runs the login screen. It checks the email and password, sends a login message, and reacts to
 * the login state stream. On success it registers the device's push token and opens the home
 * activity. On a 403 failure it reads a JSON "reason" from the message, and that reason decides
 * which approval dialog appears and what its button does. A second binding combines the email and
 * Facebook login states to drive one loading indicator.
 */
package ui.sessionUI

import android.content.Intent
import android.util.Patterns
import android.view.View
import com.facebook.CallbackManager
import com.google.firebase.iid.FirebaseInstanceId
import com.konektr.android.R
import common.State
import common.getMessage
import common.isErrorCode
import common.latestToPair
import common.whenAttached
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.hideKeyboard
import common.extensions.onKeyboardDone
import common.extensions.snack
import common.extensions.string
import core.FCMToken
import core.LoginData
import core.PushNotificationsMsg
import core.UserMsg
import core.send
import core.state
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.login.view.*
import kotlinx.android.synthetic.main.login_dialog.view.*
import org.json.JSONObject
import ui.homeUI.startHomeActivityClearTasks

private var facebookManager: CallbackManager? = null

/**
 * PublishSubject is hot: a subscriber receives only the results emitted after it subscribes, with
 * no replay.
 */
val loginActivityResult = PublishSubject.create<ActivityResult>()!!

/**
 * Opens LoginActivity as the root of a fresh task and sets the "pendingDialog" extra to true.
 */
fun View.startLoginRegisterActivityAndShowPending() {
    Intent(context, LoginActivity::class.java).run {
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
        // pressing back cannot return to the screens it cleared.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("pendingDialog", true)
        context.startActivity(this)
    }
}

fun View.login() = whenAttached {

    login_toolbar.setNavigationOnClickListener { activity.finish() }

    // Login
    bind(state.login) {
        if (it is State.Value) {
            // The token arrives asynchronously, and navigation below does not wait for it, so the
            // FCM update and the subscription are sent from this listener whenever it fires.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
                val deviceToken = it.token
                send(PushNotificationsMsg.UpdateFCMToken(FCMToken(deviceToken, false)))
                send(PushNotificationsMsg.SubscribePushNotifications)
            }
            context.startHomeActivityClearTasks()
            activity.finish()
        } else if (it is State.Failure && it.value.isErrorCode(403)) {
            // Expects the 403 message to be a JSON object with a "reason" key, since org.json
            // throws if it is not. A reason outside the cases below shows no dialog.
            when (JSONObject(it.value.getMessage(context)).get("reason").toString()) {
                "INVITED" -> {
                    login_login_dialog.beVisible()
                    login_login_dialog_include.login_dialog_image.setImageResource(R.drawable.empty_credits)
                    login_login_dialog_include.login_dialog_title.text = string(R.string.invited_title)
                    login_login_dialog_include.login_dialog_text.text = string(R.string.invited_text)
                    // INVITED resets the session and login state, then only hides the dialog, so
                    // the user can try again on this screen.
                    login_login_dialog_include.login_dialog_button.setOnClickListener {
                        send(UserMsg.ResetSession)
                        send(UserMsg.ResetLogin)
                        login_login_dialog.beGone()
                    }
                }
                "PENDING" -> {
                    login_login_dialog.beVisible()
                    login_login_dialog_include.login_dialog_image.setImageResource(R.drawable.empty_credits)
                    login_login_dialog_include.login_dialog_title.text = string(R.string.pending_title)
                    login_login_dialog_include.login_dialog_text.text = string(R.string.pending_text)
                    // PENDING resets the state, then restarts the login/register activity and
                    // finishes this one.
                    login_login_dialog_include.login_dialog_button.setOnClickListener {
                        send(UserMsg.ResetSession)
                        send(UserMsg.ResetLogin)
                        startLoginRegisterActivity()
                        activity.finish()
                    }
                }
                "APPROVED" -> {
                    login_login_dialog.beVisible()
                    login_login_dialog_include.login_dialog_image.setImageResource(R.drawable.empty_approved)
                    login_login_dialog_include.login_dialog_title.text = string(R.string.approved_title)
                    login_login_dialog_include.login_dialog_text.text = string(R.string.approved_text)
                    // APPROVED goes straight to home without resetting the session, unlike the
                    // other reasons.
                    login_login_dialog_include.login_dialog_button.setOnClickListener {
                        context.startHomeActivityClearTasks()
                        login_login_dialog.beGone()
                        activity.finish()
                    }
                }
                "REJECTED", "FAILED" -> {
                    login_login_dialog.beVisible()
                    login_login_dialog_include.login_dialog_image.setImageResource(R.drawable.empty_decline)
                    login_login_dialog_include.login_dialog_title.text = string(R.string.unapproved_title)
                    login_login_dialog_include.login_dialog_text.text = string(R.string.unapproved_text)
                    // REJECTED and FAILED reset the state and send the user to registration.
                    login_login_dialog_include.login_dialog_button.setOnClickListener {
                        send(UserMsg.ResetSession)
                        send(UserMsg.ResetLogin)
                        context.startActivity(Intent(context, RegistrationActivity::class.java))
                        activity.finish()
                    }
                }
            }
        } else if ( it is State.Failure && it.value.isErrorCode(401)) snack(string(R.string.wrong_email_password))
        else if (it is State.Failure) snack(string(R.string.login_failure))
    }

    // The spinner shows while either login flow is loading. For example, (Value, Loading) shows it
    // and (Failure, Value) hides it.
    bind(latestToPair(state.login, state.fbLogin)) { login_loading.beVisibleIf(it.first == State.Loading || it.second == State.Loading) }

    login_lost_password.setOnClickListener { context.startActivity(Intent(context, ForgotPasswordActivity::class.java)) }

    login_basic_button.setOnClickListener { submitLogin() }
    login_password.onKeyboardDone { submitLogin() }

    // When the root view gains focus, for example after a tap outside the fields, the keyboard
    // closes.
    login_root.setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) hideKeyboard()
    }

}

private fun View.submitLogin() {
    // The email must be non-empty and match Patterns.EMAIL_ADDRESS. Otherwise the else branch
    // flags the mail field, clears the password error and returns.
    if (login_mail_nick.string.isNotEmpty() &&  Patterns.EMAIL_ADDRESS.matcher(login_mail_nick.string).matches()) {
        // The password needs at least 6 characters. For example, "abc12" has length 5, so it is
        // rejected before any message is sent.
        if (login_password.text.isNullOrEmpty() || (login_password.text?.length ?: 0 < 6)) {
            login_mail_input.error = ""; login_password_input.error = string(R.string.correct_password_format); login_password.requestFocus(); return
        }
    } else {
        login_mail_input.error = string(R.string.login_correct_mail); login_password_input.error = ""; login_mail_nick.requestFocus(); return
    }

    // Old errors are cleared only after both checks pass.
    login_mail_input.error = ""
    login_password_input.error = ""

    val email = login_mail_nick.string
    val passwordText = login_password.string
    val logData = LoginData(email, passwordText)

    // The outcome comes back through the state.login binding in login().
    send(UserMsg.LoginUser(logData))
    hideKeyboard()
}
