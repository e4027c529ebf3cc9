/*
 * Immutable data class pairing two strings, signedUrl and url, compared by value.
 */
package video

data class PresignedFileResponse(
    val signedUrl: String,
    val url: String
)
