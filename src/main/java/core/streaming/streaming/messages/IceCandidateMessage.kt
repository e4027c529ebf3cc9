/*
 * Outbound ICE candidate message; it shares the "onIceCandidate" tag with the inbound form, and
 * connectionId defaults to null.
 */
package core.streaming.streaming.messages

import signaling.StreamingICECandidate

data class IceCandidateMessage internal constructor(
    val type: String = "onIceCandidate",
    val candidate: StreamingICECandidate,
    val connectionId: String? = null
) : StreamingMessageOut() {
    /**
     * Prints connectionId before the candidate, in the same order as the inbound message.
     */
    override fun toString(): String = super.toString() + "\n" + this.connectionId + "\n" + this.candidate
}
