/*
 * Moshi generates the adapter; all three fields are required and non-null.
 */
package signaling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamingICECandidate(
        val sdp: String,
        val sdpMLineIndex: Int,
        val sdpMid: String
)
