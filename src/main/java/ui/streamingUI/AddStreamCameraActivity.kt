/*
 * Takes media picked for a stream and emits the final Uri into videoUploadSubject. Gallery results
 * arrive as request 1201, and videos there are sent to the trim screen. The trimmed result comes
 * back as request 1040 and is scanned into a Uri before being emitted. Picks that are not videos
 * are emitted untouched.
 */
package ui.streamingUI

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import com.konektr.android.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import common.extensions.contentView
import ui.addArticleUI.PhotoPickActivity
import ui.addArticleUI.videoTrim.startVideoTrim
import ui.homeUI.showCustomToast

class AddStreamCameraActivity : PhotoPickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.temp_activity_stream_create_camera) {
            onCameraView()
        }
    }


    override fun photosPicked(requestCode: Int, uris: Intent?) {

        when (requestCode) {
            // Trimmed video returned from the trim screen
            1040 -> {
                val uriStr = uris?.getStringExtra("VideoURI")
                // The trim screen hands back a string, and the scan turns it into a Uri inside the
                // callback; a null Uri there means the scan found nothing, so a toast is shown.
                MediaScannerConnection.scanFile(this,
                        arrayOf(uriStr), null) { _, uri ->
                    if (uri == null) {

                        showCustomToast("Could not resolve uri of cropped file",
                                R.drawable.ic_close_white_16dp)
                    } else {

                        videoUploadSubject.onNext(uri)
                    }
                }
            }

            // Video picked from the gallery
            1201 -> {
                // first() throws if the picker returned no result, and only the first selection is
                // used.
                val videoUri = Matisse.obtainResult(uris).first()
                // A null type from the resolver gives a null mimeType, which ofVideo() does not
                // contain, so such a Uri skips trimming.
                val mimeType = contentResolver.getType(videoUri)?.let { MimeType.fromString(it) }
                if (MimeType.ofVideo().contains(mimeType)) {
                    // Its result returns through the 1040 branch above.
                    startVideoTrim(videoUri, 1040, 15)
                } else {

                    videoUploadSubject.onNext(videoUri)
                }
            }
        }

        // This runs after both branches and for any other request code too.
        super.photosPicked(requestCode, uris)
    }

    companion object {

        fun start(context: Context) {
            Intent(context, AddStreamCameraActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }
}
