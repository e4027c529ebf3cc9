/*
 * Reacts to the result of a camera permission request, taking a scope and a granted flag. When
 * granted, it starts the front camera with the shared video and image capture references, then
 * emits on cameraPermissionAsked. When denied, it shows a toast and finishes the screen.
 */
package ui.streamingUI

import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.VideoCapture
import common.NestedScope
import common.extensions.finish
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.Ref
import ui.homeUI.showCustomToast
import com.konektr.android.R

class CameraPermissionHandler(
    private val cameraPermissionAsked: PublishSubject<Unit>,
    private val view: View,
    private val videoCaptureRef: Ref.ObjectRef<VideoCapture?>,
    private val imageCaptureRef: Ref.ObjectRef<ImageCapture?>
) : (NestedScope, Boolean) -> Unit {
    override fun invoke(bind: NestedScope, value: Boolean) {
        if (value) {
            startCamera(view, videoCaptureRef, imageCaptureRef, CameraSelector.DEFAULT_FRONT_CAMERA)
            // Emitted only on the granted path, after startCamera has returned.
            cameraPermissionAsked.onNext(Unit)
        } else {
            view.showCustomToast(
                "Please allow permissions first",
                R.drawable.ic_close_white_16dp
            )
            view.finish()
        }
    }
}
