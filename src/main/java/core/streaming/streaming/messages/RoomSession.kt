package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Holds a room session's start time, with end and duration allowed to be null.
 */
@JsonClass(generateAdapter = true)
data class RoomSession(
  val start: Date,
  val end: Date?,
  val duration: Float?
)
