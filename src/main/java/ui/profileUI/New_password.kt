/*
 * Wires up the change-password form once the view is attached. A button click checks the old, new
 * and repeated fields in that order and stops at the first failure. The failing field gets an
 * error message and focus, and the other two get blank errors. When all checks pass, it sends
 * UserMsg.SendNewPassword with the new password first and the old one second. Separately, binding
 * state.changePassword shows a spinner while loading; success shows a toast and closes the
 * activity, and failure shows a snackbar.
 */
package ui.profileUI

import android.graphics.PorterDuff
import android.view.View
import com.konektr.android.R
import common.State
import common.isErrorCode
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.snack
import common.extensions.string
import common.extensions.toast
import core.UserMsg
import core.send
import core.state
import kotlinx.android.synthetic.main.settings_new_password.view.*

fun View.newPasswordView() {
	whenAttached {
		new_password_toolbar.setNavigationOnClickListener {
			activity.finish()
		}

		new_password_toolbar.navigationIcon?.mutate()?.setColorFilter(
				context.color(R.color.textLila2),
				PorterDuff.Mode.SRC_IN)

		new_password_button.setOnClickListener {
			// Any old password under six characters fails here, so a 5-character entry stops the
			// click before the new-password checks run.
			old_password.string.let { oldPassword ->
				if (oldPassword.isEmpty() || oldPassword.length < 6) {
					old_password_input.setError(string(R.string.correct_password_format))
					new_password_input.setError("")
					new_password_input_again.setError("")
					old_password_input.requestFocus()
					return@setOnClickListener
				}

				new_password.string.let { newPassword: String ->
					if (newPassword.isEmpty() || newPassword.length < 6) {
						new_password_input.setError(string(R.string.correct_password_format))
						new_password_input_again.setError("")
						old_password_input.setError("")
						new_password_input.requestFocus()
						return@setOnClickListener
					}

					new_password_again.string.let { newAgainPassword: String ->
						if (newPassword != newAgainPassword) {
							new_password_input_again.setError(string(R.string.password_doesnt_match))
							new_password_input.setError("")
							old_password_input.setError("")
							new_password_input_again.requestFocus()
							return@setOnClickListener
						}


						// Errors are cleared right after sending; the outcome arrives later
						// through the changePassword binding below.
						send(UserMsg.SendNewPassword(newPassword, oldPassword)).also {
							new_password_input_again.setError("")
							new_password_input.setError("")
							old_password_input.setError("")

							return@setOnClickListener
						}

					}
				}
			}
		}

		bind(state.changePassword) { changePasswordState ->
			new_password_loading.beVisibleIf(
					changePasswordState is State.Loading)

			when (changePasswordState) {
				is State.Value -> {
					context.toast(string(R.string.password_changed_successfully))
					activity.finish()
				}
				is State.Failure -> {
					// Only a failure that isErrorCode matches to 409 is reported as a wrong old
					// password; every other failure gets the generic message.
					if (changePasswordState.value.isErrorCode(409)) {
						new_password_content.snack(string(R.string.old_password_was_wrong))
					} else {
						new_password_content.snack(string(R.string.change_password_failed))
					}
				}
			    else -> {}
			}
		}

	}
}
