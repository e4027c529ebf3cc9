/*
 * Local media flags; by default audio and mic start on and video off.
 */
package call

data class LocalMediaState(
  val audioEnabled: Boolean = true,
  val micEnabled: Boolean = true,
  val videoEnabled: Boolean = false
)
