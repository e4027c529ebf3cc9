package core.streaming.streaming.messages

/**
 * Outgoing resume request pairing a numeric room id with an SDP offer.
 */
data class ResumeMessage(
    /**
     * type: message type
     */
    val type: String = "resume",

    /**
     * room: room id
     */
    val room: Long,

    /**
     * sdpOffer: SDP offer
     */
    val sdpOffer: String
) : StreamingMessageOut() {

    override fun toString(): String {
        return super.toString() + "\n$room\n$sdpOffer"
    }
}
