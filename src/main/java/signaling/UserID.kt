/*
 * Gives a user's identifier its own type, read and written through a generated Moshi adapter.
 */
package signaling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserID(val value: String)
