package core.streaming.streaming.messages

import com.squareup.moshi.JsonClass

/**
 * The suggestion a challenge was made from; viewers read its prompt in the challenge details.
 */
@JsonClass(generateAdapter = true)
data class RoomChallengeSuggestion(val prompt: String?)
