/*
 * Outbound message tagged "leave" that has no other fields.
 */
package core.streaming.streaming.messages

data class LeaveMessage internal constructor(val type: String = "leave") : StreamingMessageOut(){
    override fun toString(): String = super.toString()
}
