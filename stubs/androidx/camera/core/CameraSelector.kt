// Stand-in for CameraX's camera selector: the front or the back camera.
package androidx.camera.core

class CameraSelector private constructor(private val front: Boolean) {
    companion object {
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(true)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(false)
    }
}
