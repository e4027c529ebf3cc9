/*
 * Holds the price of a video call, which may be null.
 */
package core

data class VideoCallTeriff(val price: Int?)
