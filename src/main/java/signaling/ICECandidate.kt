/*
 * Carries one ICE candidate, and Moshi generates its JSON adapter from this class.
 */
package signaling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ICECandidate(
    val sdp: String,
    val sdpMLineIndex: Int,
    val sdpMid: String
)
