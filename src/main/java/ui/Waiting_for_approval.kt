/*
 * Starts the approval-pending activity and fills in its screen. startWaitingForApprovalActivity
 * tags the intent with a SessionType and, when given, the registration data serialized to JSON
 * with gson. waitingForApproval reads that JSON back under the same extra key and uses it to
 * choose between the basic and publisher texts. Its finish button opens login, resets the session
 * and closes the screen.
 */
package ui

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.konektr.android.R

import common.whenAttached
import common.extensions.finish
import common.extensions.intentString
import common.extensions.onClick

import core.RegistrationData
import core.Session
import core.UserMsg
import core.gson
import core.send

import ui.sessionUI.RegisterDataWrapper
import ui.sessionUI.startLoginRegisterActivity

fun View.startWaitingForApprovalActivity(session: Session, registerData: RegisterDataWrapper?) {
    context.apply {
        Intent(this@startWaitingForApprovalActivity.context, WaitingForApprovalActivity::class.java).apply {
            // Session.Basic maps to BASIC, and any other Session maps to PUBLISHER. The enum is
            // stored as a Serializable extra.
            when (session) {
                is Session.Basic -> putExtra(WaitingForApprovalActivity.SESSION_KEY, WaitingForApprovalActivity.SessionType.BASIC)
                else -> putExtra(WaitingForApprovalActivity.SESSION_KEY, WaitingForApprovalActivity.SessionType.PUBLISHER)
            }
            // When registerData is null the extra is left out, and the reader then falls back to
            // the publisher texts.
            if (registerData != null) {
                putExtra("conditions_activity_register_data_extra", gson.toJson(registerData))
            }
            // Combining CLEAR_TASK with NEW_TASK clears the existing task, so this activity
            // becomes the only entry in the back stack.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }.also { startActivity(it) }
    }
}

fun View.waitingForApproval() {
    whenAttached {

        // data is nullable, and the safe calls below handle a missing wrapper. In that case the
        // email argument becomes an empty string.
        val data = gson.fromJson(
                intentString("conditions_activity_register_data_extra"),
                RegisterDataWrapper::class.java)

        // Only a basic registration takes this branch. A null wrapper, or any other registration
        // type, shows the publisher texts. The SESSION_KEY extra is not consulted here.
        if (data?.data is RegistrationData.BasicRegistrationData) {
            findViewById<TextView>(R.id.waiting_for_approval_title_tv)
                    .text = context.getText(R.string.registration_basic_pending)

            findViewById<TextView>(R.id.waiting_for_approval_text1_tv)
                    .text = context.getString(R.string.registration_basic_pending_text1, data?.data?.email
                    ?: "")

            findViewById<TextView>(R.id.waiting_for_approval_text2_tv)
                    .text = context.getText(R.string.registration_basic_pending_text2)
        } else {
            findViewById<TextView>(R.id.waiting_for_approval_title_tv)
                    .text = context.getText(R.string.registration_publisher_pending)

            findViewById<TextView>(R.id.waiting_for_approval_text1_tv)
                    .text = context.getString(R.string.registration_publisher_pending_text1,
                    data?.data?.email
                            ?: "")

            findViewById<TextView>(R.id.waiting_for_approval_text2_tv)
                    .text = context.getText(R.string.registration_publisher_pending_text2)

        }

        // Login is started first, then the session is reset, and the screen finishes last.
        findViewById<CardView>(R.id.register_dialog_finish_button)
                .onClick {
                    startLoginRegisterActivity()
                    send(UserMsg.ResetSession)
                    finish()
                }
    }
}
