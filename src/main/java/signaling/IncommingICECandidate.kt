/*
 * Holds an incoming ICE candidate whose text arrives in a field named candidate.
 */
package signaling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncommingICECandidate(
    val candidate: String,
    val sdpMLineIndex: Int,
    val sdpMid: String
)
