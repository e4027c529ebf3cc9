/*
 * Turns a WebRTC IceCandidate into a signaling ICECandidate.
 */
package grtc.signaling

import org.webrtc.IceCandidate
import signaling.ICECandidate

fun IceCandidate.toIceCandidate(): ICECandidate =
    ICECandidate(sdp, sdpMLineIndex, sdpMid)
