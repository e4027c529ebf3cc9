/*
 * Outbound subscription request carrying a token and connection id.
 */
package core.streaming.streaming.messages

internal data class SubscribeMessage(val type: String = "subscribe", val token: String, val connectionId: String) : StreamingMessageOut(){
    override fun toString(): String {
        // Logs the token but not the connection id.
        return super.toString() + "\n" + token
    }
}
