// Stand-in for CameraX's use case base class: what ProcessCameraProvider binds to a camera.
package androidx.camera.core

abstract class UseCase
