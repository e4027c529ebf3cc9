/*
 * A subscribe message with a required token; type defaults to SignalingType.SUBSCRIBE's value.
 */
package signaling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Subscribe(
    val token: AuthToken,
    val type: Int = SignalingType.SUBSCRIBE.value
)
