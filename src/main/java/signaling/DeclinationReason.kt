/*
 * Maps call-declination reasons to integer codes 0 to 4, and fromValue throws
 * IllegalArgumentException for any other code.
 */
package signaling

enum class DeclinationReason(val value: Int){
    DECLINED(0), BUSY(1), MISSED(2), FAILED(3), UNAVAILABLE(4);

    companion object{
        val map = values().associateBy(DeclinationReason::value)
        fun fromValue(value: Int) = map[value] ?: throw IllegalArgumentException("Unknown availability state")
    }
}
