/*
 * Outbound request to join a numbered room as presenter or viewer, with an optional ref.
 */
package core.streaming.streaming.messages

data class JoinMessage internal constructor(
    val type: String = "join",
    val room: Long,
    val joinType: JoinType,
    val ref: Long? = null
):StreamingMessageOut(){
    /**
     * When ref is omitted it prints as "null".
     */
    override fun toString(): String = super.toString() +  "\n" + this.joinType + "\n" + this.room + "\n" + this.ref
}
