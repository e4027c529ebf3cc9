/*
 * Wraps one string value in its own type, with a Moshi-generated JSON adapter.
 */
package signaling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SDP(val value: String)
