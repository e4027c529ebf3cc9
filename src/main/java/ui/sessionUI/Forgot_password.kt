/*
 * Shows the forgot-password screen: the user enters an email, it is checked locally, and valid
 * input is sent as a recovery request. The recovery state then drives the view. While loading, the
 * progress indicator shows. On success, the form is swapped for an "email sent" panel. On failure,
 * a snackbar appears.
 */
package ui.sessionUI

import android.graphics.PorterDuff
import android.util.Patterns
import android.view.View
import com.konektr.android.R
import common.State
import common.whenAttached
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.hideKeyboard
import common.extensions.onClick
import common.extensions.snack
import common.extensions.string
import core.state
import core.send
import core.UserMsg
import kotlinx.android.synthetic.main.forgot_password.view.*

fun View.forgotPassword() = whenAttached {

    forgot_password_toolbar.setNavigationOnClickListener {
        activity.finish()
    }

    // mutate() gives this toolbar its own drawable state, so the colour filter does not recolour
    // other users of the same navigation icon.
    forgot_password_toolbar.navigationIcon?.mutate()?.setColorFilter(
        context.color(R.color.textLila2),
        PorterDuff.Mode.SRC_IN)

    // The block runs for each recoverPassword state, and only Value and Failure change the layout.
    bind(state.recoverPassword) {
        forgot_password_loading.beVisibleIf(it == State.Loading)
        when (it) {
            is State.Value -> {
                forgot_password_toolbar.title = string(R.string.e_mail_sent_forgot_password)
                forgot_password_content.beGone()
                email_sent_content.beVisible()
                // The email shown comes from the state's returned data, not from the text field.
                forgot_password_email_sent.text = string(R.string.e_mail_sent_text,it.value.data.email)
            }
            is State.Failure -> {
                forgot_password_content.snack(string(R.string.password_recovery_failure))
            }
            else -> Unit
        }
    }

    submit_button.onClick {
        // The field must be non-empty and match Android's email pattern before any request is
        // sent.
        if (forgot_password_mail.text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(forgot_password_mail.string).matches()) {
            forgot_password_mail_input.error = string(R.string.enter_mail)
            // Scrolls so the input sits 16 pixels below the scroll view's top edge, keeping the
            // error visible.
            forgot_password_scroll.smoothScrollTo(0,forgot_password_mail_input.top - 16)
            forgot_password_mail.requestFocus()
        } else {
            hideKeyboard()
            forgot_password_mail_input.error = ""
            send(UserMsg.RecoverPassword(forgot_password_mail.string))
        }
    }

}
