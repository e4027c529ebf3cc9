/*
 * Incoming resume message holding an SDP answer, which toString appends on a new line after the
 * base text.
 */
package core.streaming.streaming.messages

data class ResumeInMessage(
    /**
     * type: message type
     */
    val type: String = "resume",

    /**
     * sdpAnswer: SDP answer
     */
    val sdpAnswer: String
) : StreamingMessageIn() {

    override fun toString(): String {
        return super.toString() + "\n" + sdpAnswer
    }
}
