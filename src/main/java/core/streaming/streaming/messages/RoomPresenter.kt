package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

/**
 * Describes a room presenter and their media flags; connectionId and image may be null.
 */
@JsonClass(generateAdapter = true)
data class RoomPresenter(
  val id: Long,
  val username: String,
  val connectionId: String?,
  val media: RoomMedia,
  val image: String?
)
