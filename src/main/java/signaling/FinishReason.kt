/*
 * Maps call finish reasons to integer codes 0 to 4, and fromValue throws IllegalArgumentException
 * for codes outside that set.
 */
package signaling

enum class FinishReason(val value: Int) {
    SUCCESS(0),
    NO_CREDIT(1),
    RECONNECTION_FAILURE(2),
    FAILED(3),
    BASIC_USER(4);

    companion object{
        val map = values().associateBy(FinishReason::value)
        fun fromValue(value: Int) = map[value] ?: throw IllegalArgumentException("Unknown availability state")
    }
}
