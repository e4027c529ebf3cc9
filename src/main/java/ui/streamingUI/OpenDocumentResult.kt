/*
 * Reacts to a document loading state. A loaded value opens its file URL in an external viewer, a
 * failure shows a generic error snackbar, and any other state is ignored.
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
import common.extensions.activity
import common.extensions.snack
import core.ApiError
import core.DocumentMsg
import core.DocumentResponse
import core.send

class OpenDocumentResult(private val view: View) :
  (NestedScope, State<ApiError, DataBundle<DocumentResponse>>) -> Unit {
  override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<DocumentResponse>>) {
    if (state is State.Value) {
      val fileUrl = state.value.data.fileUrl

      // A null or empty URL shows the not-found message and skips the document reset below.
      if (fileUrl.isNullOrEmpty()) {
        view.snack(view.context.getString(R.string.document_has_not_been_found))
      } else {
        val browserIntent = Intent()
        val mimeTypes = arrayOf(
          "application/pdf"
        )
        val uri = Uri.parse(fileUrl)
        browserIntent.action = Intent.ACTION_VIEW
        val extension: String = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        val mime = MimeTypeMap.getSingleton()
        // For a URL ending in ".pdf" the extension is "pdf" and the type is "application/pdf". An
        // unrecognised extension gives a null type.
        val type = mime.getMimeTypeFromExtension(extension)
        browserIntent.setDataAndType(uri, type)
        browserIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

        try {
          view.activity.startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
          view.snack(R.string.global_unknown_error)
        }
        // The reset runs after the launch attempt, whether or not the launch succeeded.
        view.send(DocumentMsg.ResetDocument)
      }
    } else if (state is State.Failure) {
      view.snack(R.string.global_unknown_error)
    }
  }
}
