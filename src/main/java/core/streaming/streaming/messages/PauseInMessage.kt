package core.streaming.streaming.messages

data class PauseInMessage(
    /**
     * type: message type
     */
    val type: String = "pause",

    /**
     * connectionId: what connectionId is being paused
     */
    val connectionId: String?,

    /**
     * reason: optional reason code on why conection is being paused
     */
    val reason: String?
) : StreamingMessageIn() {

    /**
     * Appends only connectionId, printing "null" when it is absent; reason is never included.
     */
    override fun toString() = super.toString() + "\n$connectionId"
}
