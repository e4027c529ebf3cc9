// Stand-in for CameraX's capture failure: an error code and its cause.
package androidx.camera.core

class ImageCaptureException(imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
