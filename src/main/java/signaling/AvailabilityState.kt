/*
 * Maps user availability states to integer codes 0, 1 and 2 and back, rejecting any other code.
 */
package signaling

enum class AvailabilityState(val value: Int) {
    AVAILABLE(0),
    UNAVAILABLE(1),
    BUSY(2);

    companion object{
        const val PREF_USER_AVAIL_STATE = "pref_user_avail_state"

        /**
         * Built once from all constants, so fromValue is a map lookup.
         */
        val map = values().associateBy(AvailabilityState::value)
        fun fromValue(value: Int) = map[value] ?: throw IllegalArgumentException("Unknown availability state")
    }
}
