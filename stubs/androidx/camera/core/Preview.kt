// Stand-in for CameraX's preview use case: it shows no frames, it only keeps the surface provider
// of the PreviewView it is given.
package androidx.camera.core

class Preview private constructor() : UseCase() {
    @Volatile
    private var provider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        this.provider = provider
    }

    interface SurfaceProvider

    class Builder {
        fun build() = Preview()
    }
}
