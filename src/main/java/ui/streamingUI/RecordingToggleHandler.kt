/*
 * Handles a record button event given as a pair of a mode and a flag. Mode 0 writes a new
 * MediaStore video entry, starts video capture, enlarges the button and runs a 100 ms timer that
 * draws progress and stops the recording at 15 seconds. Mode 1 with the flag set stops recording
 * by hand. Mode 1 without it takes a still photo and passes its Uri on. The shared Ref holders
 * carry the capture use cases and the timer between calls, so clearing them here affects later
 * calls.
 */
package ui.streamingUI

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.VideoCapture
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import common.NestedScope
import common.extensions.activity
import io.reactivex.subjects.BehaviorSubject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import ui.custom.CircleProgressView
import ui.dialog.LoadingKonektrDialog
import ui.homeUI.showCustomToast
import com.konektr.android.R

class RecordingToggleHandler(
    private val recordingSubject: BehaviorSubject<Boolean>,
    private val view: View,
    private val videoCaptureRef: Ref.ObjectRef<VideoCapture?>,
    private val cameraExecutor: ExecutorService,
    private val timerRef: Ref.ObjectRef<Timer?>,
    private val processingDialog: LoadingKonektrDialog,
    private val imageCaptureRef: Ref.ObjectRef<ImageCapture?>
) : (NestedScope, Pair<Int?, Boolean>) -> Unit {
    /**
     * Shuts down the camera executor with shutdownNow once the view leaves the window, so capture
     * callbacks stop being run on it.
     */
    private val detachListener = object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(view: View) {
            cameraExecutor.shutdownNow()
        }

        override fun onViewAttachedToWindow(view: View) {
        }
    }

    /**
     * Any mode other than 0 or 1 changes nothing and only re-registers the detach listener.
     */
    override fun invoke(bind: NestedScope, value: Pair<Int?, Boolean>) {
        value.apply {
            when (first) {
                0 -> {
                    // Create time stamped name and MediaStore entry.
                    val name = System.currentTimeMillis()
                    // On API 29 and above the entry gets a taken time and a relative folder under
                    // Movies. Older versions only get the MIME type and title.
                    val contentValues = ContentValues().apply {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            put(MediaStore.MediaColumns.DATE_TAKEN, name)
                            put(
                                MediaStore.Video.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_MOVIES + "/KonektrVideos"
                            )
                        }
                        put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                        put(MediaStore.MediaColumns.TITLE, "video.mp4")
                    }

                    // Without RECORD_AUDIO the call returns here, so recordingSubject is not told
                    // and the detach listener below is not registered.
                    if (ActivityCompat.checkSelfPermission(
                            view.context,
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    recordingSubject.onNext(true)

                    // The null-safe call means nothing is recorded once videoCaptureRef has been
                    // cleared by a stop and not set again.
                    videoCaptureRef.element?.startRecording(
                        VideoCapture.OutputFileOptions.Builder(
                            view.context.contentResolver,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        ).build(), cameraExecutor, VideoSaveCallback(view, processingDialog))

                    // Enlarges the progress ring and its frame by 1.3 times while recording. Both
                    // stop paths scale them back to 1.
                    view.findViewById<CircleProgressView>(R.id.progressBar).animate()
                        .scaleX(1.3f)
                        .scaleY(1.3f)
                        .start()
                    view.findViewById<FrameLayout>(R.id.frameLayout13).animate()
                        .scaleX(1.3f)
                        .scaleY(1.3f)
                        .start()
                    val timer = Timer()
                    timer.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            // Elapsed time since name in seconds. For example, 4,350 ms gives
                            // 4.35.
                            val seconds = ((System.currentTimeMillis() - name) / 1000f)
                            // The check matches on any tick from 15,000 to 15,999 ms. On a tick at
                            // 15,050 ms, seconds is 15.05, its floor is 15, and recording stops.
                            // The timer is then cancelled, so later ticks do not repeat this.
                            if (kotlin.math.floor(seconds).toFloat().toLong() == 15L) {
                                (view.activity as LifecycleOwner).lifecycleScope.launch {
                                    showProcessingDialog(processingDialog)
                                    view.findViewById<CircleProgressView>(R.id.progressBar).animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .start()
                                    view.findViewById<FrameLayout>(R.id.frameLayout13).animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .start()
                                }
                                videoCaptureRef.element?.stopRecording()
                                // Clearing the reference stops any other path from stopping this
                                // recording a second time.
                                videoCaptureRef.element = null
                                timerRef.element?.cancel()
                            }

                            (view.activity as LifecycleOwner).lifecycleScope.launch {
                                updateProgressCircle(view, seconds)
                            }
                        }
                    }, 0L, 100L)
                    // Stored so the manual stop in mode 1 and the 15-second check can cancel this
                    // timer.
                    timerRef.element = timer
                }
                1 -> {
                    recordingSubject.onNext(false)
                    // A set flag means this is a stop of a running video. A cleared flag means a
                    // photo shot.
                    if (second) {
                        view.findViewById<CircleProgressView>(R.id.progressBar).animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .start()
                        view.findViewById<FrameLayout>(R.id.frameLayout13).animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .start()
                        // The processing dialog is shown before stopRecording. VideoSaveCallback
                        // receives the dialog, which suggests it closes it when saving ends.
                        processingDialog.show()
                        // Resets the progress ring so the next recording starts drawing from zero.
                        view.findViewById<CircleProgressView>(R.id.progressBar).value = 0f
                        videoCaptureRef.element?.stopRecording()
                        videoCaptureRef.element = null
                        timerRef.element?.cancel()
                    } else {
                        // The timestamp is used only as the photo's taken time on API 29 and
                        // above.
                        val name = System.currentTimeMillis()
                        val contentValues = ContentValues().apply {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                put(MediaStore.MediaColumns.DATE_TAKEN, name)
                                put(
                                    MediaStore.Video.Media.RELATIVE_PATH,
                                    Environment.DIRECTORY_PICTURES + "/KonektrVideos"
                                )
                            }
                            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                            put(MediaStore.MediaColumns.TITLE, "image.jpg")
                        }

                        (view.activity as LifecycleOwner).lifecycleScope.launch {
                            showProcessingDialogAgain(processingDialog)
                        }

                        // With no imageCaptureRef element nothing is captured, and the processing
                        // dialog started just above is never dismissed.
                        imageCaptureRef.element?.takePicture(
                            ImageCapture.OutputFileOptions.Builder(
                                view.context.contentResolver,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            ).build(),
                            cameraExecutor,
                            object : ImageCapture.OnImageSavedCallback {
                                // Errors arrive on cameraExecutor, so the toast and dialog
                                // dismissal are posted to the main thread. When the message is
                                // null, a generic string is shown instead.
                                override fun onError(exc: ImageCaptureException) {
                                    (view.activity as LifecycleOwner).lifecycleScope.launch {
                                        view.showCustomToast(
                                            exc.localizedMessage
                                                ?: view.context.getString(R.string.something_went_wrong),
                                            R.drawable.ic_close_white_16dp
                                        )
                                        processingDialog.dismiss()
                                    }
                                }

                                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                    // The Uri goes to videoUploadSubject only when the saved
                                    // output has one. The dialog is dismissed either way.
                                    output.savedUri?.apply {
                                        videoUploadSubject.onNext(this)
                                    }

                                    (view.activity as LifecycleOwner).lifecycleScope.launch {
                                        processingDialog.dismiss()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
        // Removing before adding keeps this listener registered at most once, no matter how many
        // events are handled.
        view.removeOnAttachStateChangeListener(detachListener)
        view.addOnAttachStateChangeListener(detachListener)
    }

}
