package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

/**
 * Flags whether a room participant is sending audio and whether it is sending video.
 */
@JsonClass(generateAdapter = true)
data class RoomMedia(
  val audio: Boolean,
  val video: Boolean
)
