/*
 * Inbound message tagged "error" carrying a numeric code and text; toString adds each on its own
 * line.
 */
package core.streaming.streaming.messages

data class ErrorMessage constructor(
    val type: String = "error",
    val code: Long,
    val message: String

) : StreamingMessageIn() {

    override fun toString(): String = super.toString() + "\n" + this.code + "\n" + this.message
}
