/*
 * Local media commands; being RTCEvents, they can be sent through eventSink.
 */
package call

sealed class LocalMediaEvent : RTCEvent() {

  object ToggleAudio : LocalMediaEvent()

  object ToggleVideo : LocalMediaEvent()

  object ToggleMic : LocalMediaEvent()

  object SwapCamera : LocalMediaEvent()

  object Reset : LocalMediaEvent()
}
