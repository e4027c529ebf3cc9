// Stand-in for CameraX's (1.1+) video capture use case, named only as a type by the code (which
// records through androidx.camera.core.VideoCapture).
package androidx.camera.video

import androidx.camera.core.UseCase

class VideoCapture<T> private constructor() : UseCase()
