/*
 * Acts on a document fetch state. A failure shows a generic error snackbar, and an empty file URL
 * shows a not-found snackbar. Any other URL is opened in an external viewer through ACTION_VIEW,
 * and then DocumentMsg.ResetDocument is sent whether or not a viewer started. Loading and other
 * states are ignored.
 */
package ui.streamingUI

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.getActivity
import common.extensions.snack
import core.ApiError
import core.DocumentMsg
import core.DocumentResponse
import core.send

class DocumentStateBinder(private val rootView: View) :
    (NestedScope, State<ApiError, DataBundle<DocumentResponse>>) -> Unit {
    override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<DocumentResponse>>) {
        when (state) {
            is State.Failure -> {
                rootView.snack(R.string.global_unknown_error)
            }
            is State.Value -> {
                if (state.value.data.fileUrl.isEmpty()) {
                    rootView.snack(rootView.context.getString(R.string.document_has_not_been_found))
                } else {
                    val intent = Intent()
                    val mimeTypes: Array<String> = arrayOf("application/pdf")
                    val uri = Uri.parse(state.value.data.fileUrl)
                    intent.action = Intent.ACTION_VIEW
                    // The type comes from the URL's extension: ".../file.pdf" gives "pdf" and then
                    // "application/pdf", while a missing or unknown extension yields a null type.
                    val filename: String = MimeTypeMap.getFileExtensionFromUrl(uri.toString())

                    intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename))
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    try {
                        // If no app can handle the intent, the exception is caught and the generic
                        // error snackbar is shown, and control still reaches the reset below.
                        rootView.getActivity().startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        rootView.snack(R.string.global_unknown_error)
                    }
                    rootView.send(DocumentMsg.ResetDocument)
                }
            }
            else -> {
            }
        }
    }
}
