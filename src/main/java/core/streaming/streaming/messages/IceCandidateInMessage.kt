/*
 * Inbound ICE candidate message tagged "onIceCandidate", with a connection id that may be null.
 */
package core.streaming.streaming.messages

import signaling.IncommingICECandidate

data class IceCandidateInMessage internal constructor(
    val type: String = "onIceCandidate",
    val candidate: IncommingICECandidate,
    val connectionId: String?
) : StreamingMessageIn() {
    /**
     * A null connectionId prints as the text "null" before the candidate.
     */
    override fun toString(): String = super.toString() + "\n" + this.connectionId + "\n" + this.candidate
}
