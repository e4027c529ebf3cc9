// Stand-in for CameraX's (pre-1.1) video capture use case, the camera device being a stand-in:
// startRecording adds an entry to the given MediaStore collection with the given values;
// stopRecording writes a small file into it (an MP4 header box, no frames) and calls onVideoSaved
// with its Uri on the executor given at the start, or onError when the entry cannot be made or written.
package androidx.camera.core

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import java.util.concurrent.Executor

class VideoCapture private constructor() : UseCase() {
    private var recording: Triple<OutputFileOptions, Executor, OnVideoSavedCallback>? = null

    fun startRecording(options: OutputFileOptions, executor: Executor, callback: OnVideoSavedCallback) {
        synchronized(this) { recording = Triple(options, executor, callback) }
    }

    fun stopRecording() {
        val (options, executor, callback) = synchronized(this) { recording.also { recording = null } } ?: return
        executor.execute {
            try {
                val uri = checkNotNull(options.resolver.insert(options.collection, options.values)) { "No entry made" }
                checkNotNull(options.resolver.openOutputStream(uri)) { "Entry not writable" }.use { it.write(MP4_HEADER) }
                callback.onVideoSaved(OutputFileResults(uri))
            } catch (e: Exception) {
                callback.onError(ERROR_FILE_IO, e.message ?: "Recording failed", e)
            }
        }
    }

    interface OnVideoSavedCallback {
        fun onVideoSaved(outputFileResults: OutputFileResults)

        fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
    }

    class OutputFileResults(val savedUri: Uri?)

    class OutputFileOptions(val resolver: ContentResolver, val collection: Uri, val values: ContentValues) {
        class Builder(private val resolver: ContentResolver, private val collection: Uri, private val values: ContentValues) {
            fun build() = OutputFileOptions(resolver, collection, values)
        }
    }

    class Builder {
        fun build() = VideoCapture()
    }

    companion object {
        const val ERROR_FILE_IO = 1

        /** An ISO base media "ftyp" box (brand isom): the start of an MP4 file. */
        private val MP4_HEADER = byteArrayOf(0, 0, 0, 16, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte(),
            'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), 'm'.code.toByte(), 0, 0, 2, 0)
    }
}
