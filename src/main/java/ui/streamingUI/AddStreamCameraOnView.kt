/*
 * Sets up a camera capture screen each time it is invoked with an Attached scope. It shifts the
 * back button below the status bar, schedules a one-shot task after five seconds, resets the room
 * state, and connects the permission, session, room, document, upload and touch streams to handler
 * objects through whenAttached.bind. The video and image capture use cases sit in shared Ref
 * holders, which startCamera refills on the main thread. The permission handler, the flip listener
 * and the recording handler all receive these same holders. The READ_EXTERNAL_STORAGE request runs
 * only after cameraPermissionSubject emits, and invoke finishes by starting the front camera.
 */
package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.jakewharton.rxbinding3.view.touches
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions
import common.Attached
import common.extensions.activity
import core.RoomsMsg
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import ui.dialog.LoadingKonektrDialog

/**
 * Keeps the capture holders as fields, so one instance of each is shared by every handler created
 * inside invoke.
 */
internal class AddStreamCameraOnView(private val view: View) : (Attached) -> Unit {
    /**
     * Null until startCamera's provider callback first runs, and replaced with a new instance on
     * every later startCamera call.
     */
    internal val videoCapture = Ref.ObjectRef<VideoCapture?>()
    internal val imageCapture = Ref.ObjectRef<ImageCapture?>()
    /**
     * Passed to RecordingToggleHandler, and nothing in this file assigns it.
     */
    internal val recordingTimer = Ref.ObjectRef<Timer?>()

    internal var processingDisposable: Any? = null

    /**
     * BooleanRef starts at false and is shared only with CameraFlipClickListener.
     */
    internal val cameraSwitched = Ref.BooleanRef()

    override fun invoke(whenAttached: Attached) {
        // Offset back button below the status bar
        val rootLayout = view.findViewById<RelativeLayout>(R.id.root)
        // Runs on every inset dispatch, setting the back button's top margin to status bar height
        // plus margin_normal, for example 24 px + 16 px = 40 px. A rebuilt copy of the insets is
        // returned rather than consumed ones.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, insets ->
            val topInset =
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top + rootLayout.context.resources.getDimensionPixelSize(
                    R.dimen.margin_normal
                )
            // Changes the existing params in place, then assigns them back so the card requests a
            // new layout.
            val rLp = (view.findViewById<CardView>(R.id.back_camera_stream).layoutParams as RelativeLayout.LayoutParams).also {
                it.topMargin = topInset
            }
            view.findViewById<CardView>(R.id.back_camera_stream).layoutParams = rLp
            WindowInsetsCompat.Builder(insets)
                .build()
        }
        // Fires once after 5 s on a non-daemon timer thread, which ends after the task has run.
        val hideTimer = Timer("HideDesc", false)
        val hideTask = ActivityRefreshTimerTask(view)
        // The finally block cancels hideTimer even if hideTask throws, so the timer thread still
        // ends.
        hideTimer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    hideTask.run()
                } finally {
                    hideTimer.cancel()
                }
            }
        }, 5_000L)
        // A single worker thread that is handed only to RecordingToggleHandler.
        val executor = Executors.newSingleThreadExecutor()
        // Sent before any of the state bindings below are registered.
        view.send(RoomsMsg.ResetMyRoomState)

        //Back button
        view.findViewById<CardView>(R.id.back_camera_stream).setOnClickListener(BackClickListener(view))

        //Bind CameraPermission
        val cameraPermissionSubject = PublishSubject.create<Unit>()
        // all folds the three per-permission results into one Boolean, which is true only if every
        // permission was granted. The handler receives that single value along with the capture
        // holders.
        whenAttached.bind(
            RxPermissions(view.activity as FragmentActivity)
                .requestEach(
                    CAMERA,
                    RECORD_AUDIO,
                    WRITE_EXTERNAL_STORAGE
                )
                .all { it.granted }.toObservable(),
            CameraPermissionHandler(
                cameraPermissionSubject,
                view,
                videoCapture,
                imageCapture
            )
        )

        // switchMap starts a new READ_EXTERNAL_STORAGE request for each cameraPermissionSubject
        // emission and drops the result of any earlier request that is still pending.
        whenAttached.bind(
            cameraPermissionSubject
                .switchMap {
                    RxPermissions(view.activity as FragmentActivity).requestEach(
                        READ_EXTERNAL_STORAGE
                    )
                        .all { it.granted }.toObservable()
                },
            GalleryPreviewBinder(view)
        )

        //Session
        whenAttached.bind(view.state.session, SessionWarningBinder(view))

        //MyRoom
        whenAttached.bind(view.state.myRoom, RoomCreateDialogBinder(view))

        //Room deletion
        whenAttached.bind(view.state.roomDeletion, ShowErrorAndFinish(view))

        view.findViewById<ImageView>(R.id.galleryPicker)
            .setOnClickListener(GalleryClickListener(view))

        //Switch camera back/ front
        view.findViewById<ImageView>(R.id.cameraSwitch)
            .setOnClickListener(CameraFlipClickListener(cameraSwitched, view, videoCapture, imageCapture))

        //Upload video
        whenAttached.bind(videoUploadSubject, StartAddStreamWithUri(view))

        //Bind document state
        whenAttached.bind(view.state.document, OpenDocumentResult(view))


        // Created once per invoke with fixed title text and handed to the recording handler.
        val loadingDialog = LoadingKonektrDialog(view.context, "Processing...", ProcessingDialogCallback)

        // Starts at false because withLatestFrom drops touches until this subject has emitted, so
        // the default lets the very first press through.
        val isButtonPressedSubject = BehaviorSubject.createDefault<Boolean>(false)

        //Capture button press and release
        val buttonObservable = view.findViewById<FrameLayout>(R.id.frameLayout13).touches(ConsumeAllTouches).map { motionEvent: MotionEvent -> motionEvent.action }
            .filter { it == MotionEvent.ACTION_DOWN || it == MotionEvent.ACTION_UP }
            .withLatestFrom(isButtonPressedSubject)
            .debounce(200L, TimeUnit.MILLISECONDS)
        // Each item the handler receives pairs a touch action with the latest pressed flag.
        // Because of debounce, only the last action in any burst with gaps under 200 ms gets
        // through, so a quick tap (DOWN then UP within 200 ms) arrives as just the UP pair.
        whenAttached.bind(
            buttonObservable,
            RecordingToggleHandler(
                isButtonPressedSubject,
                view,
                videoCapture,
                executor,
                recordingTimer,
                loadingDialog,
                imageCapture
            )
        )
        // View finder
        startCamera(view, videoCapture, imageCapture, CameraSelector.DEFAULT_FRONT_CAMERA)
    }
}

/**
 * Gets the process camera provider asynchronously and, on the main executor, binds a preview plus
 * new video and image capture use cases to the view's activity for the given selector. The holders
 * are filled inside the callback, not before this function returns.
 */
internal fun startCamera(
    view: View,
    videoCapture: Ref.ObjectRef<VideoCapture?>,
    imageCapture: Ref.ObjectRef<ImageCapture?>,
    cameraSelector: CameraSelector
) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(view.context)
        cameraProviderFuture.addListener(Runnable {
            // The listener runs only after the future completes, so get() returns without waiting.
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(view.findViewById<PreviewView>(R.id.viewFinder).surfaceProvider)

            // Must unbind the use-cases before rebinding them
            // Bind use cases to camera
            try {
                // The new use cases are stored before binding, so the holders point at them even
                // when binding fails.
                videoCapture.element = VideoCapture.Builder().build()
                imageCapture.element = ImageCapture.Builder().build()
                // Clears earlier bindings so the lifecycle can be bound again, for example with
                // the other camera after a flip.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    (view.activity as LifecycleOwner),
                    cameraSelector,
                    preview,
                    videoCapture.element!!,
                    imageCapture.element!!
                )
            } catch (exc: Exception) {
                // A binding failure is only logged, and the holders keep the unbound instances.
                Log.e("UseCaseBinding", "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(view.context))
}
