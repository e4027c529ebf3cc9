/*
 * Local media effects: swap the camera, or enable or disable it.
 */
package call

sealed class LocalMediaSideEffect {
  object SwapCamera : LocalMediaSideEffect()
  data class CameraEnabled(val enabled: Boolean) : LocalMediaSideEffect()
}
