/*
 * Switches between back and front camera on each click and restarts the camera with the matching
 * selector. The flag and capture holders are Ref objects shared with the caller, so the toggled
 * flag carries over to later clicks.
 */
package ui.streamingUI

import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.VideoCapture
import kotlin.jvm.internal.Ref

class CameraFlipClickListener(
    private val backCamera: Ref.BooleanRef,
    private val view: View,
    private val videoCapture: Ref.ObjectRef<VideoCapture?>,
    private val imageCapture: Ref.ObjectRef<ImageCapture?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Flip before choosing: true now selects the back camera, false the front.
        backCamera.element = !backCamera.element

        val cameraSelector = if (backCamera.element)
            CameraSelector.DEFAULT_BACK_CAMERA
        else
            CameraSelector.DEFAULT_FRONT_CAMERA
        startCamera(view, videoCapture, imageCapture, cameraSelector)
    }
}
