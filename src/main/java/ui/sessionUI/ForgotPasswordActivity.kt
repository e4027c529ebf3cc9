/*
 * Shows the forgot-password layout bound through forgotPassword, and holds back navigation while
 * password recovery is loading.
 */
package ui.sessionUI

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.State
import common.extensions.contentView
import core.state

class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.forgot_password, View::forgotPassword)
    }

    override fun onBackPressed() {
        // Reads one recoverPassword state. Back goes through only when that state isn't Loading;
        // otherwise the press is dropped.
        state.recoverPassword.take(1).subscribe { if (it != State.Loading) super.onBackPressed() }
    }

}
