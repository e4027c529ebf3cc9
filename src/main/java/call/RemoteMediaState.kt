/*
 * Remote camera flags; the defaults report the camera as off and not paused.
 */
package call

data class RemoteMediaState(
  val cameraEnabled: Boolean = false,
  val cameraPaused: Boolean = false
)
