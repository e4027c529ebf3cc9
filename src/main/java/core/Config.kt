/*
 * Groups one environment's web, API and signaling endpoints with its storage bucket and key.
 */
package core

data class Config(
    val webUrl: String,
    val apiUrl: String,
    val signalingUrl: String,
    val streamingSignalingUrl: String,
    val bucket: String,
    val key: String
)
