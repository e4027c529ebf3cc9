/*
 * Drives the registration conditions screen: the registration data arrives as a JSON intent extra,
 * the user must turn on both the privacy-policy and terms-of-service switches before the active
 * create-account button shows, and tapping it sends a RegisterUser message. The result comes back
 * through the bound register state, which moves on to the home screen or to waiting-for-approval,
 * or shows a snackbar on failure. The document buttons send LoadDocument messages, and the bound
 * document state opens the returned file URL in an external viewer. Both the sender and the reader
 * use the same extra key and RegisterDataWrapper JSON shape.
 */
package ui.sessionUI

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.konektr.android.R
import common.HttpError
import common.State
import common.getMessage
import common.extensions.activity
import common.extensions.beGoneIf
import common.extensions.beVisibleIf
import common.extensions.finish
import common.extensions.intentString
import common.extensions.snack
import common.whenAttached
import core.ApiError
import core.DocumentMsg
import core.RegistrationData
import core.Session
import core.UserMsg
import core.gson
import core.send
import core.state
import ui.InsetToolbar
import ui.homeUI.startHomeActivityClearTasks
import ui.startWaitingForApprovalActivity

/**
 * Key under which startConditionsActivity writes the JSON registration data and
 * registrationConditionsView reads it back, so the two must keep using this one constant.
 */
const val CONDITIONS_ACTIVITY_REGISTER_DATA_EXTRA = "conditions_activity_register_data_extra"

/**
 * Wraps the data in RegisterDataWrapper before serializing, because the reader parses the extra as
 * RegisterDataWrapper and then reads its data field.
 */
fun View.startConditionsActivity(registerData: RegistrationData) = context.run {
    startActivity(
        Intent(context, ConditionsActivity::class.java).apply {
            putExtra(
                CONDITIONS_ACTIVITY_REGISTER_DATA_EXTRA,
                gson.toJson(RegisterDataWrapper(registerData))
            )
        }
    )
}

fun View.registrationConditionsView() = whenAttached {

    findViewById<InsetToolbar>(R.id.register_conditions_toolbar).setNavigationOnClickListener { activity.finish() }

    // Parsed once, when the view is attached. It may be null, and the click handlers below then
    // fall back to finishing the screen or to the publisher terms.
    val extra: RegisterDataWrapper? = gson.fromJson(
        intentString(CONDITIONS_ACTIVITY_REGISTER_DATA_EXTRA),
        RegisterDataWrapper::class.java
    )

    // Runs for each register state it receives. The Affiliate preferences are cleared with commit,
    // which writes synchronously, before the overlay or any navigation is handled, and the loading
    // overlay shows only while the state is Loading.
    bind(state.register) { state ->

        context.getSharedPreferences("Affiliate", Context.MODE_PRIVATE).edit().clear().commit()

        findViewById<FrameLayout>(R.id.register_conditions_loading).beVisibleIf(state == State.Loading)
        when (state) {
            is State.Value -> {
                when (val session = state.value.data) {
                    is Session.Basic -> {
                        // A Basic session with a null or empty token goes to waiting-for-approval.
                        // One with a token clears the task stack and goes home. Every non-Basic
                        // session also goes to waiting-for-approval.
                        when (session.token.value.isNullOrEmpty()) {
                            true -> {
                                startWaitingForApprovalActivity(
                                    session = session,
                                    registerData = extra
                                )
                                finish()
                            }
                            else -> {
                                context.startHomeActivityClearTasks()
                                activity.finish()
                            }
                        }
                    }
                    else -> {
                        startWaitingForApprovalActivity(
                            session = session,
                            registerData = extra
                        )
                        finish()
                    }
                }

            }
            is State.Failure -> {
                // Only an Http ApiError whose inner error is BadResponse gets a code check. Code
                // 409 shows the email-specific message, while a 500 or any other error shows the
                // generic text from getMessage.
                when (val error = (state.value as? ApiError.Http)?.e) {
                    is HttpError.BadResponse -> {
                        when (error.code) {
                            409 -> {
                                findViewById<CoordinatorLayout>(R.id.register_conditions_content)
                                    .snack(context.getString(R.string.register_failure_email))
                            }
                            else -> {
                                findViewById<CoordinatorLayout>(R.id.register_conditions_content)
                                    .snack(state.value.getMessage(context))
                            }
                        }
                    }
                    else -> {
                        findViewById<CoordinatorLayout>(R.id.register_conditions_content)
                            .snack(state.value.getMessage(context))
                    }
                }
            }
            else -> {}
        }
    }


    // Tapping the row flips its switch, then recomputes both buttons. The white button is visible
    // and the grey one gone only when both switches are on. For example, with privacy on and terms
    // off, only the grey button shows.
    findViewById<LinearLayout>(R.id.register_conditions_privacy_policy).setOnClickListener {
        findViewById<Switch>(R.id.register_conditions_privacy_policy_switch).isChecked =
            !findViewById<Switch>(R.id.register_conditions_privacy_policy_switch).isChecked
        findViewById<CardView>(R.id.register_conditions_create_new_account_white).beVisibleIf(
            findViewById<Switch>(R.id.register_conditions_privacy_policy_switch).isChecked &&
                    findViewById<Switch>(R.id.register_conditions_terms_of_service_switch).isChecked
        )
        findViewById<CardView>(R.id.register_conditions_create_new_account_grey).beGoneIf(
            findViewById<Switch>(R.id.register_conditions_privacy_policy_switch).isChecked &&
                    findViewById<Switch>(R.id.register_conditions_terms_of_service_switch).isChecked
        )
    }
    // Same toggle and visibility rule as the privacy row, so whichever row is tapped last, both
    // buttons always reflect both switches.
    findViewById<LinearLayout>(R.id.register_conditions_terms_of_service).setOnClickListener {
        findViewById<Switch>(R.id.register_conditions_terms_of_service_switch).isChecked =
            !findViewById<Switch>(R.id.register_conditions_terms_of_service_switch).isChecked
        findViewById<CardView>(R.id.register_conditions_create_new_account_white).beVisibleIf(
            findViewById<Switch>(R.id.register_conditions_privacy_policy_switch).isChecked &&
                    findViewById<Switch>(R.id.register_conditions_terms_of_service_switch).isChecked
        )
        findViewById<CardView>(R.id.register_conditions_create_new_account_grey).beGoneIf(
            findViewById<Switch>(R.id.register_conditions_privacy_policy_switch).isChecked &&
                    findViewById<Switch>(R.id.register_conditions_terms_of_service_switch).isChecked
        )

    }

    // With registration data, this sends RegisterUser and the result arrives through the register
    // binding above. Without it, the screen just finishes.
    findViewById<CardView>(R.id.register_conditions_create_new_account_white).setOnClickListener {
        extra?.let { intentExtra ->
            send(UserMsg.RegisterUser(intentExtra.data))
        }
        extra ?: finish()
    }

    findViewById<CardView>(R.id.register_conditions_create_new_account_grey).setOnClickListener {
    }

    findViewById<TextView>(R.id.register_conditions_privacy_policy_see_all_button).setOnClickListener {
        send(DocumentMsg.LoadDocument("gdpr"))
    }

    // BasicRegistrationData asks for the user terms. Any other registration type, or a null extra,
    // asks for the publisher terms.
    findViewById<TextView>(R.id.register_conditions_terms_of_service_see_more_button).setOnClickListener {
        send(
            DocumentMsg.LoadDocument(
                if (extra?.data is RegistrationData.BasicRegistrationData) "terms_of_service_user" else "terms_of_service_publisher"
            )
        )
    }

    // A null or empty file URL shows the not-found snackbar. Otherwise the URL is opened with
    // ACTION_VIEW.
    bind(state.document) { state ->
        when (state) {
            is State.Value -> {
                when (state.value.data.fileUrl.isNullOrEmpty()) {
                    true -> {
                        snack(context.getString(R.string.document_has_not_been_found))
                    }
                    else -> {
                        // Open the document in an external viewer
                        try { activity.startActivity(
                            Intent().apply {
                                val uri = Uri.parse(state.value.data.fileUrl)
                                action = Intent.ACTION_VIEW
                                // The when has only an else branch, so this is just a lookup of
                                // the URL's extension. For example, a URL ending in terms.pdf
                                // gives the extension pdf and then the type application/pdf. An
                                // unknown extension can yield a null type.
                                val mimeType =
                                    when (val extension =
                                        MimeTypeMap.getFileExtensionFromUrl(uri.toString())) {
                                        else -> MimeTypeMap.getSingleton()
                                            .getMimeTypeFromExtension(extension)
                                    }
                                // Passed as EXTRA_MIME_TYPES alongside the data type guessed from
                                // the extension.
                                val mimeTypeString = arrayOf("application/pdf")
                                setDataAndType(uri, mimeType)
                                putExtra(
                                    Intent.EXTRA_MIME_TYPES,
                                    mimeTypeString
                                )
                            }
                        ) } catch (e: ActivityNotFoundException) {
                            // Shown when no installed app can handle the view intent.
                            snack(R.string.global_unknown_error)
                        }
                        // Sent after every launch attempt, whether the viewer opened or
                        // ActivityNotFoundException was caught.
                        send(DocumentMsg.ResetDocument)
                    }
                }
            }
            is State.Failure -> {
                // A failed document load shows the generic error rather than the backend message.
                snack(R.string.global_unknown_error)
            }
            else -> {}
        }
    }
}
