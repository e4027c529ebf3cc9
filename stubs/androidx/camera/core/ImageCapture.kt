// Stand-in for CameraX's still-capture use case, the camera device being a stand-in: takePicture
// adds an entry to the given MediaStore collection with the given values and writes a small valid
// JPEG into it (a 64x48 grey Bitmap compressed), then calls onImageSaved with the entry's Uri on
// the given executor, or onError when the entry cannot be made or written.
package androidx.camera.core

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.util.concurrent.Executor

class ImageCapture private constructor() : UseCase() {
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            try {
                val uri = checkNotNull(options.resolver.insert(options.collection, options.values)) { "No entry made" }
                checkNotNull(options.resolver.openOutputStream(uri)) { "Entry not writable" }.use {
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                        .apply { eraseColor(Color.GRAY) }
                        .compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
                callback.onImageSaved(OutputFileResults(uri))
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(ERROR_FILE_IO, e.message ?: "Capture failed", e))
            }
        }
    }

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)

        fun onError(exc: ImageCaptureException)
    }

    class OutputFileResults(val savedUri: Uri?)

    class OutputFileOptions(val resolver: ContentResolver, val collection: Uri, val values: ContentValues) {
        class Builder(private val resolver: ContentResolver, private val collection: Uri, private val values: ContentValues) {
            fun build() = OutputFileOptions(resolver, collection, values)
        }
    }

    class Builder {
        fun build() = ImageCapture()
    }

    companion object {
        const val ERROR_FILE_IO = 1
    }
}
