/*
 * Receives the CameraX video save result. A saved Uri is published on videoUploadSubject, and the
 * processing dialog is dismissed on success and on failure.
 */
package ui.streamingUI

import android.view.View
import androidx.camera.core.VideoCapture
import androidx.lifecycle.lifecycleScope
import com.konektr.android.R
import common.extensions.activity
import kotlinx.coroutines.launch
import ui.dialog.LoadingKonektrDialog
import ui.homeUI.showCustomToast

class VideoSaveCallback (
  private val view: View,
  private val processingDialog: LoadingKonektrDialog
) : VideoCapture.OnVideoSavedCallback {
  override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
    // A null savedUri publishes nothing, but the dialog is still dismissed.
    outputFileResults.savedUri?.also { uri ->
      videoUploadSubject.onNext(uri)
    }

    // lifecycleScope runs on the main thread, so UI work from this callback goes through it.
    view.activity.lifecycleScope.launch {
      processingDialog.dismiss()
    }
  }

  override fun onError(
    videoCaptureError: Int,
    message: String,
    cause: Throwable?
  ) {
    // The error message is shown as a toast before the dialog is dismissed.
    view.activity.lifecycleScope.launch {
      view.showCustomToast(message, R.drawable.ic_close_white_16dp)
      processingDialog.dismiss()
    }
  }
}
