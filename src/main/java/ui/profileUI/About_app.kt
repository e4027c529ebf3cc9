/*
 * Sets up the about-app screen inside a whenAttached block. The toolbar and contact rows start a
 * phone call, an email or a browser link, while the privacy and terms rows send
 * DocumentMsg.LoadDocument. Results come back through two bind callbacks: the session picks which
 * terms document is requested, and the document state either opens the returned file URL in a
 * viewer or shows a snackbar.
 */
package ui.profileUI

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.DataBundle
import common.State
import common.extensions.activity
import common.extensions.callTo
import common.extensions.color
import common.extensions.openBrowser
import common.extensions.sendMail
import common.extensions.snack
import common.extensions.string
import common.whenAttached
import core.ApiError
import core.DocumentMsg
import core.DocumentResponse
import core.Session
import core.send
import core.state
import ui.InsetToolbar

fun View.aboutAppView() = whenAttached {
    findViewById<InsetToolbar>(R.id.about_app_toolbar).setNavigationOnClickListener { activity.finish() }
    // mutate() gives this icon its own drawable state, so the color filter tints only this
    // toolbar's icon.
    findViewById<InsetToolbar>(R.id.about_app_toolbar).navigationIcon?.mutate()
        ?.setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)

    findViewById<TextView>(R.id.about_app_version).text = "2.2.0 (136)"

    findViewById<LinearLayout>(R.id.about_app_mobile_content).setOnClickListener {
        context.callTo(string(R.string.link_phone_number))
    }
    findViewById<LinearLayout>(R.id.about_app_email_content).setOnClickListener {
        context.sendMail(string(R.string.link_mail))
    }
    findViewById<LinearLayout>(R.id.about_app_facebook_content).setOnClickListener {
        context.openBrowser(string(R.string.link_facebook))
    }
    findViewById<LinearLayout>(R.id.about_app_instagram_content).setOnClickListener {
        context.openBrowser(string(R.string.link_instagram))
    }
    findViewById<LinearLayout>(R.id.about_app_twitter_content).setOnClickListener {
        context.openBrowser(string(R.string.link_twitter))
    }
    findViewById<LinearLayout>(R.id.about_app_web_content).setOnClickListener {
        context.openBrowser(string(R.string.link_web))
    }
    // The contact-us card sends mail to the same address as the email row.
    findViewById<CardView>(R.id.about_app_contact_us_button).setOnClickListener {
        context.sendMail(string(R.string.link_mail))
    }
    findViewById<LinearLayout>(R.id.about_app_privacy_policy).setOnClickListener {
        // Privacy always requests "gdpr", whatever the session.
        send(DocumentMsg.LoadDocument("gdpr"))
    }

    // The terms listener is replaced on each session callback, so a click uses the latest session:
    // Session.Basic requests "terms_of_service_user" and any other session requests
    // "terms_of_service_publisher".
    bind(state.session) { session ->
        findViewById<LinearLayout>(R.id.about_app_terms_of_service).setOnClickListener {
            send(DocumentMsg.LoadDocument(
                when(session) {
                    is Session.Basic -> "terms_of_service_user"
                    else -> "terms_of_service_publisher"
                }
            ))
        }
    }

    // Only State.Value and State.Failure are handled here. Any other state leaves the screen
    // unchanged.
    bind(state.document) { state: State<ApiError, DataBundle<DocumentResponse>> ->
        if(state is State.Value) {
            state.value.data.fileUrl.let { url ->
                if(url.isNullOrEmpty()){
                    snack(context.getString(R.string.document_has_not_been_found))
                } else {
                    val openFile = Intent()
                    val types = arrayOf("application/pdf")
                    val fileUri = Uri.parse(state.value.data.fileUrl)
                    openFile.action = Intent.ACTION_VIEW
                    // The type is taken from the URL's extension. For example, ".../terms.pdf"
                    // gives "pdf" and then "application/pdf". An unknown extension leaves type
                    // null.
                    val extension: String = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
                    val type: String? =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    openFile.setDataAndType(fileUri, type)
                    // EXTRA_MIME_TYPES lists PDF as well, next to the type set by setDataAndType.
                    openFile.putExtra(Intent.EXTRA_MIME_TYPES, types)
                    try {
                        activity.startActivity(openFile)
                    } catch (e: ActivityNotFoundException) {
                        snack(R.string.global_unknown_error)
                    }
                    // This is sent whether or not a viewer was started.
                    send(DocumentMsg.ResetDocument)
                }
            }
        } else if (state is State.Failure) {
           snack(R.string.global_unknown_error)
        }
    }
}
