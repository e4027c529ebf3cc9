/*
 * Hosts the login layout and optionally overlays a "pending" dialog when started with the
 * "pendingDialog" extra. Activity results with RESULT_OK are forwarded to loginActivityResult
 * together with their request code. A cancelled result only shows a snackbar. The back button
 * consults the current login state before closing the screen.
 */
package ui.sessionUI

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.State
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.contentView
import common.extensions.snack
import common.extensions.string
import core.state
import kotlin.KotlinNullPointerException
import kotlinx.android.synthetic.main.login.*
import kotlinx.android.synthetic.main.login_dialog.view.*

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.login) { login() }

        // Setting up the dialog views can throw IllegalStateException or
        // KotlinNullPointerException; these are logged and the screen still opens without the
        // dialog.
        try {
            // Comparing to true treats missing extras, a null result, as false.
            if (intent.extras?.getBoolean("pendingDialog") == true) {
                login_login_dialog.beVisible()
                login_login_dialog_include.login_dialog_image.setImageResource(R.drawable.empty_credits)
                login_login_dialog_include.login_dialog_title.text = string(R.string.pending_title)
                login_login_dialog_include.login_dialog_text.text = string(R.string.pending_text)
                login_login_dialog_include.login_dialog_button.setOnClickListener {
                    login_login_dialog.beGone()
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: KotlinNullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // Result codes other than OK and CANCELED are ignored.
            Activity.RESULT_OK -> loginActivityResult.onNext(ActivityResult(requestCode, resultCode, data))
            Activity.RESULT_CANCELED -> login_root.snack(string(R.string.fb_login_canceled))
        }
    }

    // Back is ignored while a login is in progress
    override fun onBackPressed() {
        // take(1) acts on only one emission of the login state, so each back press makes one
        // decision and the subscription ends afterwards.
        state.login
                .take(1)
                .subscribe {
                    when (it) {
                        is State.Loading -> { }
                        else -> super.onBackPressed()
                    }
                }
    }
}
